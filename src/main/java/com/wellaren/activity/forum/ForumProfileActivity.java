/*
 * The Profile row opens this; it adds nothing to AppCompatActivity, so the screen is empty.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumProfileActivity extends AppCompatActivity {
}
