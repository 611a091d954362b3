/*
 * Says where an event may go: LOCAL_ONLY to neither host nor cloud, HOST to the host only, and
 * HOST_AND_CLOUD to both; constants override the false defaults below.
 */
package com.selrono.analytics;

public enum AnalyticScope {
    LOCAL_ONLY,
    HOST {
        @Override
        public boolean supportsHost() {
            return true;
        }
    },
    HOST_AND_CLOUD {
        @Override
        public boolean supportsHost() {
            return true;
        }

        @Override
        public boolean supportsCloud() {
            return true;
        }
    };

    public boolean supportsHost(){
        return false;
    }

    public boolean supportsCloud(){
        return false;
    }
};
