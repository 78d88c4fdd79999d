package changers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.databinding.FragmentChangersBinding;
import net.valdeza.turunjoukkoliikenne.activities.ui.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersActivity;

/**
 * The Changers tab of the main screen (menu id 42006). Its login button, and each refresh, open
 * ChangersActivity, which takes the user to the Changers web page.
 */
public class ChangersFragment extends BaseFragment {
    private FragmentChangersBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentChangersBinding.inflate(inflater, container, false);
        binding.changersLoginButton.setOnClickListener(v -> refresh(true));
        return binding.getRoot();
    }

    public void refresh(boolean force) {
        startActivity(new Intent(requireContext(), ChangersActivity.class));
    }
}
