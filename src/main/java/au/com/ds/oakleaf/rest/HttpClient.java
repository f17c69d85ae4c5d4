/*
 * Declares the client calls for posting and fetching cloud actions, plus two nested types the
 * repository exchange uses: BucketStatus, which is polled until ready, and TransferListener, which
 * receives download progress and completion.
 */
package au.com.ds.oakleaf.rest;

import au.com.ds.oakleaf.rest.cloud.events.GetActionsResult;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsParams;
import au.com.ds.oakleaf.rest.cloud.events.PostActionsResult;

import java.util.Date;

public interface HttpClient {

    PostActionsResult cloudPostActions(PostActionsParams params, String token);

    GetActionsResult cloudGetActions(Date lastArrived, String token, int limit);


    class BucketStatus {
        boolean error;
        int size;
        boolean scanDone = false;

        public BucketStatus(boolean error, int size) {
            this.error = error;
            this.size = size;
        }

        public boolean isError() {
            return error;
        }

        /**
         * A bucket counts as ready once its size is positive; scanDone starts false until it is
         * set.
         */
        public boolean isReady() {
            return size > 0;
        }

        public int getSize() {
            return size;
        }

        public void setError(boolean error) {
            this.error = error;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public boolean isDbScanDone() {
            return this.scanDone;
        }

        public void setScanDone(boolean scanDone) {
            this.scanDone = scanDone;
        }
    }

    interface TransferListener {
        /**
         * Receives the bytes written so far, which downloadBucket turns into a percentage of the
         * bucket size.
         */
        void onProgress(int bytesWritten);
        void onDone(boolean done);
    }

}
