/*
 * Shows a waiting screen with an optional title and a cancel button. The title comes from the
 * constructor argument or, when that is empty, from the "title" entry of the argument bundle in
 * onCreate. onCreateView writes a non-empty title into the layout and routes cancel clicks to
 * whatever CancelListener was set last.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.databinding.CancelPaymentTimeoutBinding;

public class PaymentWaitFragment extends Fragment {
    private CancelPaymentTimeoutBinding binding;
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Stays null until setCancelListener runs, and clicks before that do nothing, so the listener
     * may be set after the fragment is committed.
     */
    private CancelListener cancelListener = null;
    private void onCancelClicked(final View view) {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Empty means the layout's own title text is kept.
     */
    private String title = "";
    public PaymentWaitFragment() {
        // Required empty public constructor
    }
    public PaymentWaitFragment(String text) {
        this.title = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor value wins, and the bundle is read only when no title was passed in.
        if (getArguments() != null && title.isEmpty() ) {
            title = getArguments().getString("title","");
        }
    }


    // called when the fragment enters its view creation lifecycle state,
    // inflate the fragment's UI, setup views, and add listeners
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CancelPaymentTimeoutBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();
        if (!title.isEmpty()) {
            binding.timeouttitle.setText(title);
        }
        binding.cancelButton.setOnClickListener(view -> onCancelClicked(view));
        return rootView;
    }
}
