package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.databinding.LoadingScreenBinding;
import app.ui.SheetFragment;
import net.milafen.paikkuri.R;

/**
 * Shown by AppStartActivity while a login or start is being cancelled: only the spinner and the
 * loading text.
 */
public class LoadingFragment extends SheetFragment {

    public static LoadingFragment newInstance() {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("name", "loading");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loading_screen, container, false);
        LoadingScreenBinding binding = LoadingScreenBinding.bind(view);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        binding.progressErrorText.loadingText.setText(R.string.app_loading);
        return view;
    }
}
