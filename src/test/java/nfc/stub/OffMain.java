package nfc.stub;

import nfc.tag.core.CommandException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Runs tag commands off the test's thread, which Robolectric makes the main thread and the
 * channels refuse.
 */
public class OffMain {

    public interface Call<T> {
        T call() throws Exception;
    }

    /** The call's result; its exception is rethrown as it was thrown. */
    public static <T> T call(Call<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit((Callable<T>) call::call).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            executor.shutdownNow();
        }
    }

    public interface Run {
        void run() throws Exception;
    }

    public static void run(Run run) throws Exception {
        call(() -> {
            run.run();
            return null;
        });
    }

    /** Runs the call off the test's thread and checks that it fails with the code. */
    public static void fails(CommandException.ErrorCode code, Run run) throws Exception {
        try {
            run(run);
        } catch (CommandException e) {
            if (e.getErrorCode() == code) {
                return;
            }
            throw e;
        }
        throw new AssertionError("expected " + code);
    }
}
