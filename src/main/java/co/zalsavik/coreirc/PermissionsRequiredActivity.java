/*
 * Waits for notification permission. Each time the screen resumes on API 33 or later, it closes
 * itself once POST_NOTIFICATIONS is granted. Otherwise it hides the progress indicator and shows
 * the grant button, whose clicks go to a shared dispatcher with code 2.
 */
package co.zalsavik.coreirc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.listeners.ClickDispatcher;

public class PermissionsRequiredActivity extends AppCompatActivity {

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_required);
        final View grantButton = findViewById(R.id.btn_grant_access);
        grantButton.setOnClickListener(new ClickDispatcher(this, 2, grantButton));
    }

    @Override public final void onResume() {
        super.onResume();
        // Below API 33 the check is skipped, so older devices always see the grant button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Returning right after finish() keeps the views below from being touched on a
                // closing activity.
                finish();
                return;
            }
        }
        final View grantButton = findViewById(R.id.btn_grant_access);
        final ProgressBar progressBar = findViewById(R.id.progress_notification_permission_check);
        progressBar.setVisibility(View.GONE);
        grantButton.setVisibility(View.VISIBLE);
    }
}
