/*
 * Raw ArrayList subclass that adds only a fixed serialization version number.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList extends ArrayList implements Serializable {

    private static final long serialVersionUID = -6357230785128556598L;
}
