package smoke;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void works() throws Exception {
        String s = com.scottyab.aescrypt.AESCrypt.encrypt("k", "hello");
        System.out.println("AES=" + s);
        assertEquals("Brisavik Card", RuntimeEnvironment.getApplication().getString(com.brisavik.sodexocard.R.string.app_name));
    }
}
