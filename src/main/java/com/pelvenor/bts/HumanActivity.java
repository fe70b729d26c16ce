/*
 * Gates first use behind a typed word: the text field must contain "bts", "Bts" or "BTS". The text
 * watcher (on every change) and the check button both call isHuman. On success each one stores
 * true under spHuman in the preferences file of the same name, opens VideoListActivity and
 * finishes. MainActivity reads that flag to skip this screen on later launches.
 */
package com.pelvenor.bts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class HumanActivity extends AppCompatActivity
{
    TextView textViewHuman;
    /**
     * Used both as the preferences file name and as the boolean key, and MainActivity reads the
     * same pair.
     */
    static final String spHuman = "spHuman";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_human);
        textViewHuman = findViewById(R.id.editTextHuman);

        textViewHuman.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the screen moves on as soon as the text matches, without
                // the button being pressed.
                Log.d("bts", "onTextChanged = " + s);
                if(isHuman()){
                    SharedPreferences prefAfterhuman = HumanActivity.this.getSharedPreferences(spHuman, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefAfterhuman.edit();
                    editor.putBoolean(spHuman, true);
                    editor.apply();

                    Log.d("bts", "onTextChanged saveHuman value = true");
                    Intent intent = new Intent(HumanActivity.this,VideoListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void afterTextChanged(Editable s){
            }
        });
    }

    public void clickCheckHuman(View view){
        if(isHuman()){
            SharedPreferences prefAfterhuman = HumanActivity.this.getSharedPreferences(spHuman, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefAfterhuman.edit();
            editor.putBoolean(spHuman, true);
            editor.apply();

            Log.d("bts", "saveHuman value = true");
            Intent intent = new Intent(HumanActivity.this,VideoListActivity.class);
            startActivity(intent);
            finish();

        }else{
            // A click without a match stays on this screen and shows the required word as a hint.
            Toast.makeText(HumanActivity.this,"Please input \'bts\'", Toast.LENGTH_LONG).show();
        }
    }

    boolean isHuman() {
        String str = textViewHuman.getText().toString();
        Log.d("bts", "human text = " + str);
        return str.contains("bts") || str.contains("Bts") || str.contains("BTS");
    }
}
