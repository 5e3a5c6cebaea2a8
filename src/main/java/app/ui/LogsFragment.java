/*
 * Sets up the chat log screen: network and target autocomplete fields, from and to timestamp
 * fields filled through date and time pickers, and a submit button. Each resume starts a
 * DbLoadTask on the thread pool unless one is still running, then locks the drawer and sets the
 * title. hideLoading hides the progress bar and re-evaluates submit, which updateSubmitState
 * enables only when both text fields are non-blank. showErrorSnackbar shows messages in a red
 * snackbar with white text.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.compat.ClickHandler;
import app.storage.DbLoadTask;
import i2.AppUtils;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Date;

public class LogsFragment extends Fragment {

    public static final int DEFAULT_MODE = 0x0000;

    /**
     * Held so onResume can tell whether a load is still running before starting another.
     */
    public DbLoadTask loadTask;

    // UI fields
    public ProgressBar progressBar;
    public MaterialButton submitButton;
    public AutoCompleteTextView networkInput;
    public AutoCompleteTextView targetInput;
    public ArrayAdapter adapter;
    public TextInputEditText timestampFrom;
    public TextInputEditText timestampTo;
    public String currentQuery;
    public Date fromDate;
    public Date toDate;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logs, container, false);

        submitButton = view.findViewById(R.id.log_action_button);
        progressBar = view.findViewById(R.id.log_loading_progress);
        networkInput = view.findViewById(R.id.log_network_autocomplete);
        targetInput = view.findViewById(R.id.log_target_autocomplete);
        timestampFrom = view.findViewById(R.id.log_timestamp_from);
        timestampTo = view.findViewById(R.id.log_timestamp_to);

        // The network and target fields share ItemClickListener, told apart by index 0 and 1.
        networkInput.setOnItemClickListener(new ItemClickListener(this, 0));
        targetInput.setOnItemClickListener(new ItemClickListener(this, 1));
        // Index 1 routes the picked time to fromDate and timestampFrom, and index 2 to toDate and
        // timestampTo, in TimeSetClickListener.
        timestampFrom.setOnTouchListener(new DateFieldTouchListener(this, 1));
        timestampTo.setOnTouchListener(new DateFieldTouchListener(this, 2));
        submitButton.setOnClickListener(new ClickHandler(8, this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is needed once the last one has finished, because an AsyncTask instance
        // executes only once; a running task is left alone so loads do not overlap.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new DbLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // getContext is null once the fragment is detached, which skips the drawer and title
        // steps.
        MainActivity mainActivity = (MainActivity) getContext();
        if (mainActivity != null) {
            mainActivity.lockDrawer();
            mainActivity.updateUpIndicator();

            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.chat_logs);
            }
        }
    }

    public void updateSubmitState() {
        if (submitButton != null && networkInput != null && targetInput != null) {
            // Example: network "net" with a blank target leaves submit disabled until the target
            // gets text.
            boolean enabled = !AppUtils.isStringBlank(networkInput.getText().toString()) &&
                    !AppUtils.isStringBlank(targetInput.getText().toString());
            submitButton.setEnabled(enabled);
        }
    }

    public static void showErrorSnackbar(LogsFragment fragment, String message) {
        View view = fragment.getView();
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view,
                    message, Snackbar.LENGTH_LONG);
            snackbar.setBackgroundTint(fragment.getResources().getColor(R.color.red));
            int color = fragment.getResources().getColor(R.color.white);
            // The snackbar's first child is cast to its content layout to reach the message
            // TextView for recoloring.
            View snackbarView = ((ViewGroup) snackbar.getView()).getChildAt(0);
            TextView snackbarTextView = ((SnackbarContentLayout) snackbarView).getMessageView();
            snackbarTextView.setTextColor(color);
            snackbar.show();
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        updateSubmitState();
    }
}
