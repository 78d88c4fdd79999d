/*
 * Models a payment account identified by its type and number, with display settings (alias,
 * visibility, sort order) and spending state (balance, credit limit, limited flag). Equality and
 * hashing depend only on type and number, so two instances of the same account match in
 * collections even when their other settings differ. The balance is tracked only for limited
 * accounts: setBalance ignores other accounts, and canAfford lets them pay any amount.
 * addAccountFields copies the identifying pair into a request through the inherited putIfNotNull
 * helper.
 */
package app.model;

import java.io.Serializable;

import app.request.ApiRequest;
import app.request.ParamUtils;

public class Account extends ParamUtils implements Serializable  {
    private static final long serialVersionUID = 1;
    private String name;
    private String alias;
    private double creditLimit;
    private double balance;
    private boolean limited;
    private boolean visible;
    private int sortOrder;
    private String accountType;
    private String accountNumber;
    private boolean active;

    /**
     * New accounts start visible, inactive, with an empty alias and zero balance. Type and number
     * stay null, so equals falls back to identity until both are set.
     */
    public Account() {
        this.balance = 0;
        this.visible = true;
        this.alias = "";
        this.active = false;
    }

    /**
     * Balance, visibility, alias and active state get the same defaults as the no-argument
     * constructor.
     */
    public Account(String accountType, String accountNumber, String name) {
        this.balance = 0;
        this.visible = true;
        this.alias = "";
        this.active = false;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The value is stored only while the limited flag is set, so call setLimited(true) first.
     * Otherwise the value is dropped and the balance keeps its previous value, which is 0 for a
     * new account.
     */
    public void setBalance(double balance) {
        if(isLimited()) {
            this.balance = balance;
        }
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // An account missing either key field is unequal to every other object. Only the identity
        // check above matches it, which is consistent with the identity hash used in that case.
        if ((this.accountType == null) || (this.accountNumber == null))
            return false;
        if (obj instanceof Account) {
            Account other = (Account) obj;
            if (this.accountType.equals(other.getAccountType()) && this.accountNumber.equals(other.getAccountNumber()))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a null type or number, equality is identity, so the hash is too.
        if ((this.accountType == null) || (this.accountNumber == null))
            return System.identityHashCode(this);
        // Both fields take part in equals, so equal accounts always get equal hashes.
        return 31 * this.accountType.hashCode() + this.accountNumber.hashCode();
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public boolean isLimited() {
        return limited;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public double getBalance() {
        return balance;
    }


    public String getAccountType() {
        return accountType;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Needs a non-null account type. The match is exact and case-sensitive.
     */
    public boolean isCommuterBenefit() {
        return getAccountType().equals("COMMUTERBENEFIT");
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Only the two identifying fields go into the request. Name, alias and balance are not sent.
     */
    public void addAccountFields(ApiRequest request) {
        putIfNotNull(request, "account_type", getAccountType());
        putIfNotNull(request, "account_number", getAccountNumber());
    }

    /**
     * Zero is always affordable, and accounts without the limited flag can afford any value. A
     * limited account passes when balance is at least value: balance 5.0 against value 7.5 returns
     * false, and 7.5 against 7.5 returns true.
     */
    public boolean canAfford(double value) {
        if (value == 0.0)
            return true;
        boolean enoughLeft = true;
        if (this.isLimited()) {
            String s = "enoughLeft:" + this.balance + " value:" + value;
            if (this.balance < value)
                enoughLeft = false;
        }
        return enoughLeft;
    }

    @Override
    public String toString() {
        // A null or empty alias falls back to the account type, which may itself be null.
        if (this.alias != null && !this.alias.isEmpty())
            return this.alias;
        else
            return accountType;
    }
}
