/*
 * Walks through the job-taking screen. Contract numbers entered with the OK button or the Enter
 * key are looked up and added to a list, and unknown numbers are refused with a toast. A long
 * press removes a row after confirmation. Saving writes what remains to tblprecollect under the
 * signed-in collector and logs an event.
 */
package com.jalrenex.billingmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;

public class GetjobTest extends OfficeCase {

    @Test
    public void contractsAreTakenRemovedAndSavedAsJobs() throws Exception {
        sql("insert into tblcustomer values ('CU-1', 'นาย', 'สมชาย', 'ใจดี', '0811111111'), ('CU-2', 'นาง', 'สมศรี', 'ดีใจ', '0822222222')");
        sql("insert into tblhpcontract (contractno, customercode, hp_overdueamt, hp_intbalamount, hp_maxduedate,"
                + " hp_minperiod, hp_maxperiod, hp_overdueperiod) values"
                + " ('C-1', 'CU-1', 1500, 300, '2026-12-01', 3, 5, 2), ('C-2', 'CU-2', 2500.5, 0, '2026-11-01', 1, 1, 1)");
        Maingetjob screen = open(Maingetjob.class);
        ListView list = (ListView) screen.findViewById(R.id.listcontractno);

        type(screen, R.id.contractno, "C-1");
        click(screen, R.id.cmd_ok);
        type(screen, R.id.contractno, "C-2");
        // Enter in the entry field is expected to act like the OK button.
        screen.findViewById(R.id.contractno).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, screen.MyArrListrec.size());
        assertEquals("สมศรี ดีใจ", screen.MyArrListrec.get(1).get("Arname"));
        // The list keeps the display text: the name as first name and surname, and the overdue
        // amount 2500.5 as 2,500.50.
        assertEquals("2,500.50", screen.MyArrListrec.get(1).get("Overdueamount"));
        // The entry field is cleared after each accepted contract.
        assertEquals("", text(screen, R.id.contractno));

        type(screen, R.id.contractno, "C-404");
        click(screen, R.id.cmd_ok);
        assertTrue(toast().contains("ไม่พบเลขที่สัญญา"));
        // A refused number leaves the list at its two rows.
        assertEquals(2, list.getAdapter().getCount());

        // A long press on row 0 (C-1) asks whether to remove it. Confirming leaves only C-2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(1, list.getAdapter().getCount());

        click(screen, R.id.cmd_isave);
        confirm();
        // Saving empties the list. Only C-2 reaches tblprecollect, under col1, and an
        // addcontractno event is logged.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("col1", value("select username from tblprecollect where contractno = 'C-2'"));
        assertEquals("1", value("select count(*) from tblprecollect"));
        assertEquals("addcontractno", value("select event from tblmobileevent"));
    }
}
