/*
 * Creates threads named by the kind fixed at construction: kinds 0 and 1 each get their own name,
 * and any other value falls back to a third. Only kind 1 threads are daemons, so they do not keep
 * the JVM from exiting.
 */
package app.home;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0:
                return new Thread(r, "LuxHomeUpdate");
            case 1:
                final Thread learningLogThread = new Thread(r, "hvac-learning-log");
                learningLogThread.setDaemon(true);
                return learningLogThread;
            default:
                return new Thread(r, "LuxStudioCatalog");
        }
    }
}
