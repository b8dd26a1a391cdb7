package com.mobile.promkitti.impactapp.util;

/**
 * A piece of work handed to another part of the app, to be run when that part is done.
 */
public abstract class Callback {
    public abstract void execute();
}
