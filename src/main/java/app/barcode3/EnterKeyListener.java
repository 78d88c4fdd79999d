package app.barcode3;

import android.view.KeyEvent;
import android.view.View;

public abstract class EnterKeyListener implements View.OnKeyListener {

    public abstract void onEnterPressed(View v);

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN triggers, so one press fires once. The Enter ACTION_UP returns false
        // and is not consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            onEnterPressed(v);
            return true;
        }
        return false;
    }
}
