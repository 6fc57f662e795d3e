package com.cynebex.btkey.listner;

/**
 * This interface will invoke if item removed from lost list or
 * any device added to lost list
 */
public interface LostListChangeListner
{
    /**
     * Carries no data, so the receiver learns only that the lost list changed.
     */
    void lostListChange();
}
