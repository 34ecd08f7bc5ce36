/*
 * Inflates each XML file in src/main/res/layout, resolving it by file name through R.layout. A
 * context themed with R.style.AppTheme is used, and every failure is collected so the assertion
 * message lists all failing layouts at once.
 */
package reader.changdu.com.reader;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tormelin.reader.common.ReaderInit;
import com.tormelin.testing.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of src/main/res inflates in the app's theme, with the view classes that it names. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Main.dropLooperGuard();
        ReaderInit.init(); // as GuideActivity does at start: the reader's views read its settings
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative to the test's working directory.
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            try {
                // A throwaway FrameLayout as parent with attach false lets the root's layout
                // params be built without adding the view anywhere.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Exception e) {
                failed.add(name + ": " + e);
            }
        }
        // A count above 200 makes an empty or wrong folder fail instead of passing with no layouts
        // checked.
        assertTrue(files.length > 200);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
