/*
 * Bare activity that only runs the default creation step and shows no content.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
