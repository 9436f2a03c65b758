/*
 * Full-screen viewer for one image, whose path arrives as the "imgPath" intent extra. The path is
 * appended to the server's image URL and loaded by GetUserImageAsync. A toolbar with a back icon
 * serves as the action bar, and it, the back button and a group-0 menu item all close the screen.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Repository.Repo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ImageActivity extends AppCompatActivity {

    private String selectedImg;
    private Bitmap image;

    private AppCompatImageView img_holder;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        img_holder = findViewById(R.id.clicked_image_holder);

        Intent intent = getIntent();
        // If the extra is missing, selectedImg is null, and string concatenation puts the text
        // "null" into the image URL.
        selectedImg = intent.getStringExtra("imgPath");

        toolbar = findViewById(R.id.image_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.btnback);

        Repo repo = new Repo();

        // The toolbar spans the full width and is given a height of 80 through the Repo helper.
        ConstraintLayout.LayoutParams params = repo.getConstraintLayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 80, 0, 0, 0, 0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The image loads on a worker thread, which hands the bitmap to the holder on the UI thread
        // when it arrives, so the screen shows at once. If the load gives null, the holder shows
        // nothing.
        Thread imageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserImageAsync imageLoader = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + selectedImg, ImageActivity.this, 10f);
                image = imageLoader.getImage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img_holder.setImageBitmap(image);
                    }
                });
            }
        });

        imageThread.start();

        img_holder.setId(1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Switches on the item's group id, not its item id, so any item in group 0 finishes the
        // screen. Other items are logged and passed to the default handling.
        switch (item.getGroupId()) {
            case 0:
                finish();
                return true;
            default:
                System.out.println("ODABRAN "+item.getGroupId());
                return super.onOptionsItemSelected(item);
        }

    }
}
