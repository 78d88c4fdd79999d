package perille;

import app.webshop.WebExternalPageFragment;

/**
 * The Perille tab (menu id 42005): the remote page given in the "target_url" argument, shown by
 * WebExternalPageFragment.
 */
public class PerilleFragment extends WebExternalPageFragment {
}
