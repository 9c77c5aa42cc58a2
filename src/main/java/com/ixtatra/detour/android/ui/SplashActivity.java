/*
 * Decides at launch whether a team is already signed in. It reads the credential and team saved by
 * LoginActivity; when both are present it hides the button and opens the game list after a short
 * pause, otherwise it shows a button that opens the login screen.
 */
package com.ixtatra.detour.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ixtatra.detour.android.R;

public class SplashActivity extends Activity {


    private String teamName;
    private int teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SharedPreferences loginPrefs = getSharedPreferences("login", MODE_PRIVATE);
        String basicAuth = loginPrefs.getString("basicAuth", "-1");
        SharedPreferences gamePrefs = getSharedPreferences("game", MODE_PRIVATE);
        teamId = gamePrefs.getInt("teamId", -1);
        teamName = gamePrefs.getString("teamName", "-1");

        Button goToLoginButton = ((Button)findViewById(R.id.go));
        // A stored team id of 0 or more and a credential other than the "-1" default count as
        // signed in; if either is missing the login button is shown.
        if(teamId > -1 && !basicAuth.equals("-1")) {
            goToLoginButton.setVisibility(View.GONE);
            // The Handler posts to the main thread, so the game list opens 1500 ms later with the
            // stored team.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToGameSelect(teamId, teamName);
                }
            }, 1500);

        }
        else {
            goToLoginButton.setVisibility(View.VISIBLE);
            goToLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToLogin();
                }
            });
        }
    }

    public void goToLogin() {
        this.finish();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    public void goToGameSelect(int teamId, String teamName) {
        // Finishing first keeps the splash screen off the back stack.
        this.finish();
        Intent intent = new Intent(this, GameListActivity.class);
        intent.putExtra("teamId", teamId);
        intent.putExtra("teamName", teamName);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }
}
