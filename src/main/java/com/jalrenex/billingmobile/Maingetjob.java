/*
 * Lets a user look up contracts by number, collect them into an on-screen list and send the whole
 * list to the server in one batch. onCreate loads connection settings from the BillConfig and
 * BillLogin preferences into gConfig, binds MyArrListrec to the ListView through sAdapdtl, and
 * wires the buttons and the Enter key. A lookup goes through Savegrid, which queries the
 * WebService and appends the matching rows. Saving goes ConfrimSave, then SaveToDataBase, and the
 * list is cleared only when the server answers Y. Every change to MyArrListrec is followed by
 * notifyDataSetChanged so the view matches the list.
 */
package com.jalrenex.billingmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Maingetjob extends AppCompatActivity {
    public SharedPreferences sharedLogin;
    public SharedPreferences shareConfig;
    public String gloginstatus ="";
    public String gsauser = "",  gsql ="", gdbusername = "", gdbpassword ="";
    public String gwebhosting = "", ghostName="", gdbname= "", gusername= "", gLicenseno ="";
    /**
     * Connection settings passed with every WebService.Execute call; filled once in onCreate from
     * the preference values read just before it.
     */
    public HashMap<String,String> gConfig ;
    public LinearLayout layout_Top;
    public TextView contractno;
    public WebService webservice;
    public ImageButton  cmd_exit,cmd_clear,cmd_save;
    public Button  cmd_ok;
    public ListView listcontractno;
    /**
     * Rows shown in listcontractno; each map uses the keys Contractno, Arname, Mobileno and
     * Overdueamount, which the adapter binds to the row views.
     */
    public ArrayList<HashMap<String, String>>  MyArrListrec;
    public SimpleAdapter sAdapdtl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Relaxing the thread policy lets the synchronous WebService calls made from click and key
        // handlers run on the UI thread without StrictMode rejecting them; it has to be in place
        // before those handlers can fire.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maingetjob);

        sharedLogin = getSharedPreferences("BillLogin",Context.MODE_PRIVATE); //Login
        shareConfig = getSharedPreferences("BillConfig",Context.MODE_PRIVATE); //Config
        //1 อ่าน Information ของเครื่็อง
        gloginstatus =  sharedLogin.getString("loginstatus","N");
        contractno =(TextView)findViewById(R.id.contractno);

        //2 อ่าน Config
        ghostName =  shareConfig.getString("dbhostname","http://www.billing-host.example");
        gdbname =  shareConfig.getString("dbname","MotorDemo");
        gdbusername =   shareConfig.getString("dbusername","sa");
        gdbpassword  =   shareConfig.getString("dbpassword","DB_PASSWORD_PLACEHOLDER");
        gwebhosting =  shareConfig.getString("dbwebhosting","http://www.billing-host.example/pgConnect.php");
        gsauser = shareConfig.getString("dbsauser","36790102");
        // gsql gets a value from preferences here, but Savegrid overwrites it with its own query
        // text on its first call.
        gsql  = shareConfig.getString("dbsql","");
        gusername = sharedLogin.getString("username","sa");


        gConfig = new HashMap<String, String>();
        gConfig.put("DBhostname",ghostName);
        gConfig.put("DBname",gdbname);
        gConfig.put("DBusername",gdbusername);
        gConfig.put("DBpassword",gdbpassword);
        gConfig.put("DBlicenseno",gLicenseno);

        //2 Initial Control
        listcontractno =(ListView)findViewById(R.id.listcontractno);

        layout_Top =(LinearLayout)findViewById(R.id.LayoutTop); //Top
        contractno =(TextView)findViewById(R.id.contractno);

        cmd_exit =(ImageButton)findViewById(R.id.cmd_iexit);
        cmd_clear =(ImageButton)findViewById(R.id.cmd_iclear);
        cmd_save =(ImageButton)findViewById(R.id.cmd_isave);
        cmd_ok =(Button)findViewById(R.id.cmd_ok);
        MyArrListrec = new ArrayList<HashMap<String, String>>();

        // Keys and view ids are matched by position, so Contractno fills R.id.Contractno, and so
        // on. The adapter holds MyArrListrec itself, so later edits to that list show up after
        // notifyDataSetChanged.
        sAdapdtl = new SimpleAdapter(this, MyArrListrec, R.layout.activity_maincontract,
                new String[]{"Contractno", "Arname", "Mobileno", "Overdueamount"},
                new int[]{R.id.Contractno, R.id.Arname,R.id.Mobileno, R.id.Overdueamount}
        );


        listcontractno.setAdapter(sAdapdtl);  //ไปยัง ListView รายละเอียด

        listcontractno.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> myAdapter, View myView,
                                           final  int position, long mylng) {

                final AlertDialog.Builder adb = new AlertDialog.Builder(Maingetjob.this);
                // The index is captured at long-press time; on confirmation, whatever row sits at
                // that index is removed.
                final  int positionToRemove = position;
                adb.setTitle("ต้องการลบข้อมูล ?");
                adb.setNegativeButton("ไม่",null);
                adb.setPositiveButton("ลบข้อมูล", new AlertDialog.OnClickListener()
                {
                    @Override
                    public  void onClick(DialogInterface dialog, int arg1) {

                        MyArrListrec.remove(positionToRemove);
                        sAdapdtl.notifyDataSetChanged();

                    }
                });
                adb.show();

                return false;

            }

        });


        cmd_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        cmd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyArrListrec.clear();
                sAdapdtl.notifyDataSetChanged();

            }
        });

        cmd_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list never reaches the confirmation dialog, so SaveToDataBase is not
                // sent a batch holding only the closing sp_mobileevent call.
                if ( !MyArrListrec.isEmpty() ) {
                       ConfrimSave();
                }
            }
        });

        cmd_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Blank input is ignored here and in the Enter-key handler, so both paths
                    // query only with a non-empty number.
                    if ( !contractno.getText().toString().equals("") )
                        Savegrid(contractno.getText().toString());
            }
        });


        contractno.setOnKeyListener(new View.OnKeyListener()  {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter starts a lookup, so one press runs the query
                // once; returning false leaves the key to the field's own handling.
                if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                      if ( ! contractno.getText().toString().equals("") )
                    Savegrid(contractno.getText().toString());
                }
                return false;
            }
        });



    }



    /**
     * Queries one contract joined to its customer and appends every returned row to MyArrListrec.
     * Rows are not compared with ones already listed, so entering the same number twice adds it
     * twice, and SaveToDataBase later sends it twice.
     */
    public void  Savegrid(String p_contract) {
        // The duedate and intamount columns are computed in the database but never read below;
        // only contractno, arname, mobileno and overdueamount are copied into the list.
        gsql ="select contractno, arname ||' '||lname as arname, replace(toscreendate(hp_maxduedate)||' ('||hp_minperiod||'-'||hp_maxperiod||'),'||hp_overdueperiod,'.0000','') as duedate ";
        gsql = gsql + ",to_currentstr(hp_intbalamount) as intamount ,c.mobileno as mobileno,to_currentstr(hp_overdueamt) as overdueamount ";
        gsql = gsql + "from tblhpcontract h , tblcustomer c where h.customercode = c.customercode ";

        // single quotes are doubled so the entered number stays inside the SQL literal
        String sql = gsql +  " and h.contractno ='" + contractno.getText().toString().replace("'", "''") + "';";

        try {

            webservice = new WebService();
            String data = webservice.Execute(gwebhosting,gConfig, "select", sql);

          // A reply whose text is null is taken as no matching contract; any other reply must
          // parse as a JSON array, or the exception lands in the catch below.
          if (data.toString().equals("null")){
              Toast.makeText(this.getApplicationContext(),"ไม่พบเลขที่สัญญา ...",Toast.LENGTH_SHORT).show();
          }
          else {
              JSONArray Rs = new JSONArray(data);
              for (int irows = 0; irows < Rs.length(); irows++) {
                  JSONObject rows = Rs.getJSONObject(irows);
                  HashMap<String, String> map = new HashMap<String, String>();
                  map.put("Contractno", rows.getString("contractno"));
                  map.put("Arname", rows.getString("arname"));
                  map.put("Mobileno", rows.getString("mobileno"));
                  map.put("Overdueamount", rows.getString("overdueamount"));
                  MyArrListrec.add(map);
              }
              sAdapdtl.notifyDataSetChanged();
              listcontractno.smoothScrollToPosition(MyArrListrec.size());  //Auto Scroll

              // The field is cleared only after a successful lookup, so after a not-found or error
              // toast the number stays for correction.
              contractno.setText("");
          }

        }catch (Exception e){
            // Any failure, including a null reply or a row missing one of the four columns, ends
            // here as a toast. Rows added before the failure stay in MyArrListrec, although the
            // adapter was not notified of them.
            Toast.makeText(this.getApplicationContext(),"ปัญหา : "+ e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }


    public void  ConfrimSave() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("ต้องการจัดเก็บข้อมูล ?");
        adb.setNegativeButton("ไม่",null);
        adb.setPositiveButton("จัดเก็บ", new AlertDialog.OnClickListener()
        {
            @Override
            public  void onClick(DialogInterface dialog, int arg1) {
                SaveToDataBase();
            }
        });

        adb.show();
    }

    public void  SaveToDataBase()
    {
            String sql = "";

        for (int i = 0; i < MyArrListrec.size(); i++) {
                // For rows A1 and B2 and user sa this builds select
                // sp_precollect('A1','sa');select sp_precollect('B2','sa'); and the sp_mobileevent
                // call is then appended, all sent in one request.
                sql = sql + "select sp_precollect('" + MyArrListrec.get(i).get("Contractno").toString().replace("'", "''") + "','"+ gusername.replace("'", "''") +"');";
        }

        sql = sql + "select sp_mobileevent('','addcontractno')";

            webservice = new WebService();

            try {

                String data = webservice.Execute(gwebhosting,gConfig, "execute", sql);

                // Only the first object of the reply is read, and its sp_mobileevent field must
                // equal Y. Any other value leaves the list untouched and shows no message, so the
                // user can save again.
                JSONArray jsonArray = new JSONArray(data);
                // ดึง เอา ตัว jsonArray เอามาใส่ Object
                JSONObject jsonData = jsonArray.getJSONObject(0);

                if (jsonData.get("sp_mobileevent").equals("Y")) {
                    MyArrListrec.clear();
                    sAdapdtl.notifyDataSetChanged();

                    Toast.makeText(this.getApplicationContext(), "จัดเก็บข้อมูล เป็นที่เรียบร้อย ", Toast.LENGTH_SHORT).show();
                }

            }catch (Exception e){
                Toast.makeText(this.getApplicationContext()," มีปัญหา กรุณา ลองใหม่ ... " + e.getMessage(),Toast.LENGTH_SHORT).show();
            }

    }



    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen; cmd_exit is the way out.
        Toast.makeText(this.getApplicationContext()," คุณไม่สามารถออกจากระบบ จากปุ่มนี้ ", Toast.LENGTH_SHORT).show();
    }
}
