/*
 * Asks a SOAP web service about images newer than the local database's latest image date and
 * returns true only when the service answers with the text "[]". getImageAvilable reads the
 * namespace, service and method names from resources, gets the max date through TestAdapter, then
 * builds and sends a ksoap2 request synchronously, so it must run off the main thread.
 */
package selvevik.marathi.dpstatus;

import android.content.Context;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class WebService {

    String WEB_METHOD_NAME, WEB_METHOD_NAME2, NAMESPACE, WS_NAME;
    // json Node names
    private static final String TAG_DB_DATE_TIME = "db_date_time";
    private static final String TAG_IMAGE_URL = "image_url_1";
    private static final String TAG_CATEGORY_ID = "category_id";
    private static final String TAG_DESIGN_ID = "design_id";
    String n_cat_id;
    String n_image_url;
    String design_id;
    String maxdate ;
    String img_date_time;
    String targetFileName;
    Context mContext;
    private static String DB_NAME = "PrempatraDB.sqlite";
    private static final String TAG = "DELETE_IMAGES";
    TestAdapter myTestAdapter;

    public WebService(Context context) {
        mContext = context;
    }

    public boolean getImageAvilable() {
        boolean noRequestDelete= false;
        NAMESPACE = mContext.getResources().getString(R.string.namespace_name);
        WS_NAME   = mContext.getResources().getString(R.string.ws_name);
        WEB_METHOD_NAME = mContext.getResources().getString(R.string.method_name);

        // create database and fetch all
        myTestAdapter = new TestAdapter(mContext, DB_NAME);
        myTestAdapter.createDatabase();
        myTestAdapter.open();

        String s = myTestAdapter.GetImageMaxDate();
        // The database is closed before the network call, so it is not held open while waiting on
        // the server.
        myTestAdapter.close();
        // The date is sent with "|1" appended; a max date X is sent as "X|1" in the "input_values"
        // property.
        String db_max_date = s + "|1";

        SoapObject request = new SoapObject(NAMESPACE, WEB_METHOD_NAME);


        PropertyInfo maxDateInput = new PropertyInfo();
        maxDateInput.setName("input_values");
        maxDateInput.setValue(db_max_date);

        maxDateInput.setType(String.class);

        request.addProperty(maxDateInput);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);

        // Switches ksoap2 to the parameter encoding that .NET web services expect.
        envelope.dotNet = true;

        AndroidHttpTransport transport = new AndroidHttpTransport(NAMESPACE + WS_NAME);
        transport.debug = true;
        try {

            // The endpoint URL is namespace plus service name, and the SOAP action is namespace
            // plus method name.
            transport.call(NAMESPACE + WEB_METHOD_NAME, envelope);


            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            String json = response.toString();

            if(json.equalsIgnoreCase("[]")){
                noRequestDelete = true;
                Log.i(TAG,"No request for delete");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception, or a reply other than "[]", leaves the result false.
        return noRequestDelete;
    }
}
