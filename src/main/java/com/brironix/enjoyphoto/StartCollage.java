package com.brironix.enjoyphoto;

import android.app.Activity;

/**
 * The collage screen, started with no picture.
 */
public class StartCollage extends Activity {
}
