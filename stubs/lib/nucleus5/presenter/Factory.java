// Stand-in for the unserved nucleus5 MVP library (Factory), written from the app's callers:
// makes a value on demand, as the observable a restartable subscribes to each time it starts.
package nucleus5.presenter;

public interface Factory<T> {
    T create();
}
