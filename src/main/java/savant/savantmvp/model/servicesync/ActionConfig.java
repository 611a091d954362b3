/*
 * Describes when a sync action should run, as flags read through package-private accessors and
 * built with a fluent Builder whose create() returns an anonymous subclass. Each boolean setting
 * is held as a LambdaWrapper and evaluated on every accessor call, so its value can change after
 * the config is built. The anonymous config reads the Builder's fields live, so setters called on
 * the same Builder after create() also change a config that already exists.
 */
package savant.savantmvp.model.servicesync;

public abstract class ActionConfig {

    abstract boolean syncUponWakeup();
    abstract boolean syncWhileAwake();
    abstract boolean syncServiceOff();
    abstract int startupDuration();
    abstract boolean ignoreStartUpSync();
    abstract boolean delayStartUpSync();

    /**
     * Every flag defaults to a lambda returning false and startupDuration defaults to 0, so an
     * untouched Builder yields a config whose boolean accessors all return false.
     */
    public static ActionConfig noSync(){
        return new Builder().create();
    }

    public static Builder build(){
        return new Builder();
    }

    public static class Builder {
        LambdaWrapper<Boolean> syncUponWakeup = () -> false;
        LambdaWrapper<Boolean> syncWhileAwake = () -> false;
        LambdaWrapper<Boolean> syncServiceOff = () -> false;
        int startupDuration;
        LambdaWrapper<Boolean> ignoreStartUpSync = () -> false;
        LambdaWrapper<Boolean> delayStartUpSync = () -> false;

        /**
         * Wraps the constant in a lambda so it fits the same LambdaWrapper field as the supplier
         * overload.
         */
        public Builder syncUponWakeup(boolean enabled){
            syncUponWakeup(() -> enabled);
            return this;
        }

        public Builder syncUponWakeup(LambdaWrapper<Boolean> enabled){
            this.syncUponWakeup = enabled;
            return this;
        }

        public Builder syncWhileAwake(LambdaWrapper<Boolean> enabled){
            this.syncWhileAwake = enabled;
            return this;
        }

        public Builder syncServiceOff(LambdaWrapper<Boolean> enabled){
            this.syncServiceOff = enabled;
            return this;
        }

        /**
         * Stored as given with no range check, and it stays 0 unless this is called.
         */
        public Builder setStartupDuration(int millis){
            this.startupDuration = millis;
            return this;
        }

        public Builder ignoreStartUpSync(LambdaWrapper<Boolean> ignore) {
            this.ignoreStartUpSync = ignore;
            return this;
        }

        public ActionConfig create(){
            return new ActionConfig() {
                @Override
                boolean syncUponWakeup() {
                    return syncUponWakeup.run();
                }

                @Override
                boolean syncWhileAwake() {
                    return syncWhileAwake.run();
                }

                @Override
                boolean syncServiceOff() {
                    return syncServiceOff.run();
                }

                @Override
                int startupDuration() {
                    return startupDuration;
                }

                @Override
                boolean ignoreStartUpSync() {
                    return ignoreStartUpSync.run();
                }

                @Override
                boolean delayStartUpSync() {
                    return delayStartUpSync.run();
                }
            };
        }
    }

    public interface LambdaWrapper<Return> {
        Return run();
    }
}
