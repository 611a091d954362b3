package com.selrono.core.data.simulation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each construction copies the asset with the same name as the database over the app's database
 * file, then checks that the copy opens. onCreate and onUpgrade are empty, so the helper never
 * builds or migrates a schema itself.
 */
public class AssetsDataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = AssetsDataBaseHelper.class.getSimpleName();

    private SQLiteDatabase mDataBase;
    private Context mContext;
    private String mDBPath;
    private String mDBName;

    public AssetsDataBaseHelper(Context context, String dbName) throws Error {
        super(context, dbName, null, 1);
        mContext = context;
        mDBName = dbName;
        // Export to a directly accessible file path on disk
        File dbFile = context.getDatabasePath(dbName);
        File dir = dbFile.getParentFile();
        Log.d(TAG, "Loading database file: " + dbFile);
        // mkdirs returns false when the directory already exists, so this logs only on first
        // creation. The FileOutputStream used by the copy needs the parent directory to exist.
        if (null != dir && dir.mkdirs()) {
            Log.d(TAG, "Database directory did not exist, created: " + dir);
        }
        mDBPath = dbFile.getPath();
        createDataBase();
    }

    public void createDataBase() throws Error {
        // On KitKat only, the helper's own database file is opened, and created if absent, before
        // the copy writes over it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            getWritableDatabase();
        }
        try {
            copyDataBase();
        } catch (IOException e) {
            // Callers must catch Error, not Exception. Only the message of the IOException is
            // kept, not its cause.
            throw new Error("Error copying database: " + e.getMessage());
        }
        fetchDataBase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // We want this to be blank.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the database opened from the copied asset file, or null if it could not be opened.
     *
     * @return DB handler;
     */
    public SQLiteDatabase getDataBase() {
        return mDataBase;
    }

    /**
     * This only checks that the copied file opens. The handle is closed again before returning,
     * and if opening fails, mDataBase stays null.
     */
    private boolean fetchDataBase() {
        try {
            // Open the database at the path it was copied to.
            mDataBase = SQLiteDatabase.openDatabase(mDBPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException ignore) {
            // Our database might not exist yet if we had to install it. Or something went wrong.
        }
        if (mDataBase != null) {
            mDataBase.close();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     *
     * @throws IOException
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream.
        InputStream myInput = mContext.getAssets().open(mDBName);

        // Path of the db;
        String outputFileName = mDBPath;

        // Open the db as the output stream.
        OutputStream myOutput = new FileOutputStream(outputFileName);

        // Transfer bytes from the input file to the output file.
        byte[] buffer = new byte[1024];
        int length;
        // Copies in chunks of up to 1024 bytes. read returns -1 at the end of the stream.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams.
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

}
