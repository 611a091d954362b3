// Stand-in for androidx.paging:paging-rxjava2 (RxPagedListBuilder), which no registry serves here.
// Written from the app's calls (EntryClipPagingRepository); builds on the served paging-runtime
// 2.1.2 PagedList.Builder, the same way its LivePagedListBuilder does for LiveData.
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.concurrent.Executor;

public final class RxPagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    /**
     * Each subscriber gets its own chain of paged lists: the first one at subscription, then a new
     * one (from a new data source, starting at the last loaded key) every time the current source
     * is invalidated. Lists are delivered on the main thread; pages are fetched on the IO pool.
     */
    public Observable<PagedList<Value>> buildObservable() {
        return Observable.create(emitter -> new PagedListChain(emitter).next(null));
    }

    private final class PagedListChain implements DataSource.InvalidatedCallback {
        private final ObservableEmitter<PagedList<Value>> emitter;
        private final Executor notifyExecutor = ArchTaskExecutor.getMainThreadExecutor();
        private final Executor fetchExecutor = ArchTaskExecutor.getIOThreadExecutor();
        private DataSource<Key, Value> dataSource;
        private PagedList<Value> list;

        PagedListChain(ObservableEmitter<PagedList<Value>> emitter) {
            this.emitter = emitter;
            emitter.setCancellable(() -> {
                if (dataSource != null) dataSource.removeInvalidatedCallback(this);
            });
        }

        @SuppressWarnings("unchecked")
        void next(Key initialKey) {
            if (emitter.isDisposed()) return;
            if (dataSource != null) dataSource.removeInvalidatedCallback(this);
            dataSource = dataSourceFactory.create();
            dataSource.addInvalidatedCallback(this);
            list = new PagedList.Builder<>(dataSource, config)
                    .setNotifyExecutor(notifyExecutor)
                    .setFetchExecutor(fetchExecutor)
                    .setInitialKey(initialKey)
                    .build();
            emitter.onNext(list);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onInvalidated() {
            final Key lastKey = list != null ? (Key) list.getLastKey() : null;
            if (ArchTaskExecutor.getInstance().isMainThread()) {
                next(lastKey);
            } else {
                notifyExecutor.execute(() -> next(lastKey));
            }
        }
    }
}
