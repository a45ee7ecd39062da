/*
 * Tests WebService.getImageAvilable against DeleteRequestService, a local SOAP server started at
 * the address built from the app's namespace_name and ws_name strings, reading its requests from
 * the stub data file. The newest db_date_time in PrempatraDB.sqlite is the date sent to the
 * service, so each test sets that date by inserting images first.
 */
package selvevik.marathi.dpstatus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import soapservice.DeleteRequestService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void addImage(String dateTime) {
        new TestAdapter(app, "PrempatraDB.sqlite").createDatabase();
        // design_id is left out, so SQLite numbers the row itself and repeated calls add rows.
        app.openOrCreateDatabase("PrempatraDB.sqlite", Context.MODE_PRIVATE, null).execSQL(
                "INSERT INTO images (category_id, db_date_time) VALUES (1, ?)", new Object[]{dateTime});
    }

    /** The service's data file holds one delete request, of 2026-03-01 12:00:00. */
    @Test
    public void reportsNoDeleteRequestOnlyWhenNoneIsNewerThanTheNewestImage() throws Exception {
        HttpServer service = DeleteRequestService.start(app.getString(R.string.namespace_name),
                app.getString(R.string.ws_name), app.getString(R.string.method_name),
                Paths.get("stubs/soapservice/delete_requests.json"));
        try {
            // The newest image is older than the one delete request, so the service returns it and
            // the result is false.
            addImage("2026-02-01 08:00:00");
            assertFalse(new WebService(app).getImageAvilable());
            // The newest date now equals the request's, and the service returns only strictly
            // later requests, so the reply is empty and the result is true.
            addImage("2026-03-01 12:00:00");
            assertTrue(new WebService(app).getImageAvilable());
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void reportsFalseWhenTheServiceIsDown() {
        // No service is started here, so the call fails and must come back false.
        addImage("2026-03-01 12:00:00");
        assertFalse(new WebService(app).getImageAvilable());
    }
}
