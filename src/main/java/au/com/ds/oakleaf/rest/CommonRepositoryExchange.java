/*
 * Moves the notes database between local storage and a cloud bucket service. It detects which
 * local database format is present, zips it for upload, and on download installs a fresh
 * notes-sqlite.db taken from a bucket zip. Subclasses supply the directories, the HTTP client,
 * progress output and a delayed-execution hook, and each network step runs in runAsync callbacks.
 * getFromCloud and uploadToCloud each create or reuse a bucket, then poll checkBucket until the
 * bucket reports a size, sharing the bucket fields and status with downloadBucket. Status also
 * drives the simulated progress ticks, which stop once it leaves CREATING or WAITING.
 */
package au.com.ds.oakleaf.rest;

import au.com.ds.oakleaf.util.Callback;
import au.com.ds.oakleaf.util.ZipUtil;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonRepositoryExchange {

    protected abstract InputStream getLocalInitialDbZip();

    protected abstract String getDatabaseDir();

    protected abstract void onDownloadProgress(int progress);

    protected abstract String getFilesDir();

    protected abstract CommonHttpClient httpClient();

    /**
     * Runs the runnable after delay milliseconds; if it ran the task inline, fakeUpdateProgress
     * would recurse without end while status stays CREATING, since it reschedules itself through
     * here, as checkBucket does.
     */
    protected abstract void runAsync(long delay, Runnable runnable);

    /**
     * CREATING and WAITING keep the fake progress ticker running; DOWNLOADING and IDLE stop it, so
     * real byte counts or nothing drive progress afterwards.
     */
    enum Status {
        IDLE,
        CREATING,
        WAITING,
        DOWNLOADING
    }

    private static final Logger LOG = LoggerFactory.getLogger(CommonRepositoryExchange.class);

    /**
     * Wall-clock millisecond deadline for reusing the current bucket; together with a positive
     * bucketSize it lets getFromCloud skip polling and download straight away.
     */
    private long bucketExpires = 0;
    private String bucketId = null;
    /**
     * Bucket size in bytes as reported by checkBucket; it is the divisor for download progress and
     * the expected length of the downloaded zip.
     */
    private int bucketSize = 0;
    private ZipUtil unzip = new ZipUtil();
    private Status status = Status.IDLE;

    /**
     * Highest progress already reported, so onDownloadProgress only sees rising values; set back
     * to 0 at the start of each transfer.
     */
    private int lastProgress = 0;

    public enum DbType {none, sqlite, mapdb, sqliteNew}

    /**
     * Clears the bucket state so the next getFromCloud requests a new bucket instead of reusing
     * the old one.
     */
    public void reset() {
        bucketExpires = 0;
        bucketId = null;
        bucketSize = 0;
        status = Status.IDLE;
    }

    /**
     * Probes notes-sqlite.db, then notes.db, then Memability_Notes_Local.db, and returns the first
     * that exists. Each probe has its own try, so an exception from a directory getter only skips
     * that probe.
     */
    public DbType checkDbType() {
        try {
            File dbNew = new File(getDatabaseDir(), "notes-sqlite.db");
            if (dbNew.exists()) {
                return DbType.sqliteNew;
            }
        } catch (Exception ex) {
        }
        try {
            File dbOld2 = new File(getFilesDir(), "notes.db");
            if (dbOld2.exists()) {
                return DbType.mapdb;
            }
        } catch (Exception ex) {
        }
        try {
            File dbOld1 = new File(getDatabaseDir(), "Memability_Notes_Local.db");
            if (dbOld1.exists()) {
                return DbType.sqlite;
            }
        } catch (Exception ex) {
        }
        return DbType.none;
    }


    /**
     * Unpacks the bundled starter database zip into the database directory; a failure is logged
     * and swallowed, so callers get no signal of it.
     */
    public void createLocalInitialDb() {
        try {
            unzip.unzipStream(getLocalInitialDbZip(), getDatabaseDir());
        } catch (Exception ex) {
            LOG.warn("Error unzipping local initial DB", ex);
        }
    }

    /**
     * Zips the first database found into notes.zip for uploadToCloud and returns its type. Unlike
     * checkDbType, the notes.db format is checked first here, and it is bundled with its .p and .t
     * companion files. The earlier notes.zip is deleted first, so a none result leaves no old zip
     * to upload.
     */
    public DbType prepareOldDbZip() throws IOException {
        // create the zip
        File oldZipFile = new File(getFilesDir(), "notes.zip");
        if (oldZipFile.exists()) {
            oldZipFile.delete();
        }
        ZipUtil zip = new ZipUtil();

        File dbOld2 = new File(getFilesDir(), "notes.db");
        if (dbOld2.exists()) {
            File dbOld2Data = new File(getFilesDir(), "notes.db.p");
            File dbOld2TransLog = new File(getFilesDir(), "notes.db.t");
            zip.zipFiles(Arrays.asList(dbOld2.getPath(), dbOld2Data.getPath(), dbOld2TransLog.getPath()), oldZipFile.getPath());
            return DbType.mapdb;
        }

        File dbNew = new File(getDatabaseDir(), "notes-sqlite.db");
        if (dbNew.exists()) {
            zip.zipFiles(Arrays.asList(dbNew.getPath()), oldZipFile.getPath());
            return DbType.sqliteNew;
        }

        File dbOld1 = new File(getDatabaseDir(), "Memability_Notes_Local.db");
        if (dbOld1.exists()) {
            zip.zipFiles(Arrays.asList(dbOld1.getPath()), oldZipFile.getPath());
            return DbType.sqlite;
        }

        return DbType.none;
    }

    /**
     * Removes the upload zip and the legacy database files, ignoring the delete results;
     * notes-sqlite.db is left in place.
     */
    public void cleanUpOldDbFiles() {
        new File(getFilesDir(), "notes.zip").delete();
        new File(getFilesDir(), "notes.db").delete();
        new File(getFilesDir(), "notes.db.p").delete();
        new File(getFilesDir(), "notes.db.t").delete();
        new File(getDatabaseDir(), "Memability_Notes_Local.db").delete();
    }

    /**
     * Downloads the bucket, installs it and reports true or false through onDone. If the bucket
     * already has a known size and its deadline has not passed, downloading starts at once.
     * Otherwise the deadline is set 55 minutes ahead and, after 3 seconds, checkBucket polls until
     * the bucket has a size.
     */
    public void getFromCloud(String token, final Callback<Boolean> onDone) {
        // orchestrate repeat check, in case db was just uploaded to rest-store
        // or if download failed mid-flight
        lastProgress = 0;
        status = Status.IDLE;
        LOG.info("Starting: {}", System.currentTimeMillis());

        runAsync(1L, new Runnable() {
            @Override
            public void run() {
                status = Status.CREATING;
                fakeUpdateProgress(0);
                // The bucket id survives from an earlier call unless reset ran, so only a missing
                // id triggers a new bulk get request.
                if (bucketId == null) {
                    // start download
                    bucketId = httpClient().cloudBulkGet(token);
                }
                // A null id ends the attempt with false; setting IDLE stops the progress ticker.
                if (bucketId == null) {
                    status = Status.IDLE;
                    onDone.call(false);
                    return;
                }
                // bucketSize is set only by a successful checkBucket, so a positive size plus an
                // unexpired deadline means the bucket was ready earlier and can be fetched again
                // without polling.
                if (bucketSize > 0 && bucketExpires > System.currentTimeMillis()) {
                    // repeat transfer attempt
                    downloadBucket(onDone);
                } else {
                    // new attempt
                    bucketExpires = System.currentTimeMillis() + 3300000L; // 55 min
                    runAsync(3000L, new Runnable() {
                        @Override
                        public void run() {
                            checkBucket(0, false, new Callback<Boolean>() {
                                @Override
                                public void call(Boolean result) {
                                    if (result) {
                                        // download zip file and decompress to cache
                                        downloadBucket(onDone);
                                    } else {
                                        status = Status.IDLE;
                                        onDone.call(false);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Steps run in order: create bucket, upload notes.zip, post, then poll with the scan check.
     * onDone gets false for any failure; the status goes back to idle so the progress stops.
     */
    public void uploadToCloud(String token, final String securityRecord, final Map<String, String> metadata, final Callback<Boolean> onDone) {
        lastProgress = 0;
        status = Status.IDLE;
        runAsync(1L, new Runnable() {
            @Override
            public void run() {
                status = Status.CREATING;
                fakeUpdateProgress(0);
                bucketId = httpClient().cloudCreateBucket(token);
                if (bucketId == null) {
                    status = Status.IDLE;
                    onDone.call(false);
                    return;
                }

                // notes.zip must already exist, as built by prepareOldDbZip.
                final File file = new File(getFilesDir(), "notes.zip");
                boolean done = httpClient().cloudUploadToBucket(bucketId, file.getPath(), metadata);
                if (!done) {
                    status = Status.IDLE;
                    onDone.call(false);
                    return;
                }

                done = httpClient().cloudBulkPost(bucketId, securityRecord, token);
                if (!done) {
                    status = Status.IDLE;
                    onDone.call(false);
                    return;
                }

                // check bucket creation code
                runAsync(3000L, new Runnable() {
                    @Override
                    public void run() {
                        // Passing true makes checkBucket also wait for the scan flag, not just a
                        // positive size; its result goes straight to onDone.
                        checkBucket(0, true, new Callback<Boolean>() {
                            @Override
                            public void call(Boolean done) {
                                status = Status.IDLE;
                                onDone.call(done);
                            }
                        });

                    }
                });
            }
        });
    }

    // download the new DB and install locally
    private void downloadBucket(final Callback<Boolean> onResult) {
        // start download
        status = Status.DOWNLOADING;
        // Removes any leftover bucket.zip before the download, whose result is later read from
        // this same path.
        new File(httpClient().cacheDir(), "bucket.zip").delete();
        httpClient().cloudDownloadBucket(bucketId, new HttpClient.TransferListener() {
            @Override
            public void onProgress(int bytesWritten) {
                // Percent of bucketSize; for example, 1536 of 2048 bytes gives 75. The float cast
                // avoids integer division to 0, and updateProgress drops values that are not above
                // the last one.
                updateProgress(Math.round(((float) bytesWritten / bucketSize) * 100));
            }

            @Override
            public void onDone(boolean done) {
                LOG.info("Download complete: {} {}", done, System.currentTimeMillis());
                if (done) {
                    File bucket = new File(httpClient().cacheDir(), "bucket.zip");
                    // A length that differs from the size reported by checkBucket marks the
                    // download as failed without unzipping it.
                    if (bucket.length() == bucketSize) {
                        try {
                            unzip.unzipFile(bucket.getPath(), httpClient().cacheDir());
                            File db = new File(httpClient().cacheDir(), "notes-sqlite.db");
                            // Only a present, non-empty notes-sqlite.db replaces the local one.
                            // The old database and its journal are deleted before the copy, so no
                            // stale journal sits beside the new file.
                            if (db.exists() && db.length() > 0) {
                                File localDb = new File(getDatabaseDir() + "/notes-sqlite.db");
                                File localDbTrans = new File(getDatabaseDir() + "/notes-sqlite.db-journal");
                                if (localDb.exists()) {
                                    localDb.delete();
                                }
                                if (localDbTrans.exists()) {
                                    localDbTrans.delete();
                                }
                                Files.createParentDirs(localDb);
                                Files.copy(db, localDb);
                                bucket.delete();
                            } else {
                                done = false;
                            }
                        } catch (Exception ex) {
                            LOG.error("Error unzipping bucket file", ex);
                            done = false;
                        }
                    } else {
                        done = false;
                    }
                }
                // Every failure path above turns done to false before this single report.
                onResult.call(done);
            }
        });
    }

    // continue checking bucket for size until positive or expired
    private void checkBucket(final int count, final boolean checkUploadStatus, final Callback<Boolean> onResult) {
        LOG.info("Checking bucket: {}", System.currentTimeMillis());
        status = Status.WAITING;
        // Counts 0 to 15 wait 3000 ms before the next poll and counts 16 to 30 wait 12000 ms.
        // Giving up at count 31 therefore takes 48 s plus 180 s, plus the caller's initial 3 s:
        // about 231 seconds of delays.
        final long delay = count > 15 ? 12000L : 3000L;
        if (count > 30) {
            onResult.call(false); return;
        } else {
            final HttpClient.BucketStatus bs = httpClient().cloudBulkGetCheckStatus(bucketId);
            if (bs.isError()) {
                onResult.call(false); return;
            } else if (bs.isReady() && (!checkUploadStatus || bs.isDbScanDone())) {
                bucketSize = bs.getSize();
                onResult.call(true); return;
            } else {
                runAsync(delay, new Runnable() {
                    @Override
                    public void run() {
                        checkBucket(count+1, checkUploadStatus, onResult);
                    }
                });
            }
        }
    }

    /**
     * Adds one to progress every second while creating or waiting; each tick reschedules itself,
     * and the chain ends once status changes to DOWNLOADING or IDLE.
     */
    private void fakeUpdateProgress(final int fakeProgress) {
        if (status == Status.CREATING || status == Status.WAITING) {
            updateProgress(fakeProgress);
            runAsync(1000L, new Runnable() {
                @Override
                public void run() {
                    fakeUpdateProgress(fakeProgress + 1);
                }
            });
        }
    }

    /**
     * Caps the value at 99, so this path never reports 100, and forwards only values above
     * lastProgress; for example, 42 after 45 is dropped.
     */
    private void updateProgress(int progress) {
        progress = Math.min(99, progress);
        if (progress > lastProgress) {
            lastProgress = progress;
            onDownloadProgress(progress);
        }
    }
}
