package dev.b3nedikt.restring;

/**
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served): its RestringConfig, made by
 * its Builder from the persist flag, the string repository and the strings loader.
 */
public class RestringConfig {
    final boolean persist;
    final StringRepository repository;
    final Restring.StringsLoader loader;

    RestringConfig(boolean persist, StringRepository repository, Restring.StringsLoader loader) {
        this.persist = persist;
        this.repository = repository;
        this.loader = loader;
    }

    public static class Builder {
        private boolean persist;
        private StringRepository repository;
        private Restring.StringsLoader loader;

        public Builder persist(boolean persist) {
            this.persist = persist;
            return this;
        }

        public Builder stringRepository(StringRepository repository) {
            this.repository = repository;
            return this;
        }

        public Builder stringsLoader(Restring.StringsLoader loader) {
            this.loader = loader;
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig(persist, repository, loader);
        }
    }
}
