package com.eldano.jhaven.dao.util;

import org.eclipse.swt.widgets.Shell;

import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.User;

/**
 * A user's row locks on one table, in client mode (the only mode with locks).
 */
public class AdminLockTableUtil {

    private final String userId;
    private final String table;
    private final boolean client;

    public AdminLockTableUtil(String userId, String table, boolean client) {
        this.userId = userId;
        this.table = table;
        this.client = client;
    }

    /** Whether the user holds a lock on a row of the table. */
    public boolean isLockedByCurrentUser() {
        return client && !LockTableUtil.getUserLocks(userId, table).isEmpty();
    }

    /** Releases the user's locks on the table. */
    public void doRecordUnlock(Shell shell, User user) {
        for (LockTable lock : LockTableUtil.getUserLocks(user.getId(), table)) {
            LockTableUtil.delete(lock);
        }
    }
}
