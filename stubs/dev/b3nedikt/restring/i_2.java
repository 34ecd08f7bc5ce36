package dev.b3nedikt.restring;

/**
 * Stand-in for Restring (dev.b3nedikt.restring:restring, not served): its RestringConfig, under the
 * shrunk name i_2, built by a_2: h sets persist, j the string repository, k the strings loader
 * and a builds.
 */
public class i_2 {
    final boolean persist;
    final k_2 repository;
    final h_2.a_2 loader;

    i_2(boolean persist, k_2 repository, h_2.a_2 loader) {
        this.persist = persist;
        this.repository = repository;
        this.loader = loader;
    }

    public static class a_2 {
        private boolean persist;
        private k_2 repository;
        private h_2.a_2 loader;

        public a_2 h(boolean persist) {
            this.persist = persist;
            return this;
        }

        public a_2 j(k_2 repository) {
            this.repository = repository;
            return this;
        }

        public a_2 k(h_2.a_2 loader) {
            this.loader = loader;
            return this;
        }

        public i_2 a() {
            return new i_2(persist, repository, loader);
        }
    }
}
