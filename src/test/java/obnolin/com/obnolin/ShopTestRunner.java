/*
 * Runs each test class under Robolectric with the stub server already up.
 */
package obnolin.com.obnolin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with httpclient 4.5's own org.apache.http (not android-all's older copy, which breaks
 * https), and the shop's stand-in server (stubs/) running for the tests.
 */
public class ShopTestRunner extends RobolectricTestRunner {

    public ShopTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // start returns at once when the server is already listening, so the runners of every test
        // class reuse one process.
        ShopStub.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Leaving ShopStub unacquired means every sandbox sees the same class and therefore its
        // single static process.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquireClass(ShopStub.class.getName())
                .build();
    }
}
