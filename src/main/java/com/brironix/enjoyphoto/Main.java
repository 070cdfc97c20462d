package com.brironix.enjoyphoto;

/**
 * The picture-in-picture screen: opens on the picture the app holds, as Edit does.
 */
public class Main extends Edit {
}
