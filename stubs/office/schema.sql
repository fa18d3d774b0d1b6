-- Stand-in for the office's PostgreSQL database: the tables and columns that the app's SQL reads and
-- writes, and the functions that it calls. Loaded by stubs/office/pg.sh.

create table tblcashier (username text primary key, passwords text, cashiername text);
create table tblusername (username text primary key, passwords text);

create table tblcustomer (customercode text primary key, prefix text, arname text, lname text, mobileno text);
create table hlp_customer (customercode text, addressi text, addressii text, addressiii text);
create table hlp_reference (customercode text, contractor text, addressi text, addressii text, addressiii text);
create table hlp_gpsaddress (
    customercode text primary key, homeno text, moo text, addressname text, soi text, tanann text, tambol text,
    amphon text, province text, zipcode text, bangkokarea text, username text,
    latitude double precision, longtitude double precision, whenupdate timestamp default now());

create table tblhpcontract (
    contractno text primary key, contractdate date, customercode text, chassisno text,
    hploannet numeric(18,2), hp_paidamount numeric(18,2), hp_intbalamount numeric(18,2), hp_overdueamt numeric(18,2),
    hp_maxduedate date, hp_minperiod numeric(18,4), hp_maxperiod numeric(18,4), hp_overdueperiod numeric(18,4),
    hp_lastpaiddate date);
create table tblrequestgurantee (requestno text, seqno integer, gidcard text);
create table tblstockitem (chassisno text primary key, submodel text, colorcode text, regisno text, nextregist date);
create table tblpolicyno3 (chassisno text, policyno text, policyexpari date);
create table tblfollowup (contractno text, entrydate date, memo text);

-- a collector's jobs (sp_precollect) and the app's events (sp_mobileevent)
create table tblprecollect (contractno text primary key, username text, whenupdate timestamp default now());
create table tblmobileevent (username text, event text, whenupdate timestamp default now());

-- receipts collected; loadder 'Y' once handed to the office (sp_sendbill), in the send sendno
create table tblsendbill (
    sendno serial primary key, username text, finusername text, addressname text, senddate timestamp default now());
create table tblmstbillcollect (
    receiptno text primary key, username text, contractno text, amount numeric(18,2), loadder text default 'N',
    sendno integer references tblsendbill);

-- the vendor's settings per licence number, and the devices that saved them
create table tblloadconfig (
    dblicenseno text primary key, dbhostname text, dbname text, dbusername text, dbpassword text, dbsauser text,
    dbwebhosting text, dbsql text, dbwebpicture text, dbwebreport text, dbsound text, dbpicture text, dbmacno text,
    dbmobileno text, dbbluetoothno text, dbbluetoothprinter text, dbstringdocno text, dbrunningno text,
    dbfindall text, dblocal text, dbprintfollow text, dbprintreceipt text, dbsendsms text, dbgps text, dbphone text,
    dbreportfollowname text, dbreportreceiptname text);
create table tblloadconfigdtl (
    dblicenseno text, androidid text, whenupdate date, timeupdate text,
    longtitude double precision, latitude double precision);

create function toscreendate(d date) returns text language sql immutable as $$ select to_char(d, 'DD/MM/YYYY') $$;
create function to_currentstr(n numeric) returns text language sql immutable as
    $$ select to_char(n, 'FM999,999,999,990.00') $$;
create function togetdate() returns date language sql as $$ select current_date $$;
create function togettime() returns text language sql as $$ select to_char(localtime, 'HH24:MI:SS') $$;

create function sp_precollect(p_contractno text, p_username text) returns text language sql as $$
    insert into tblprecollect (contractno, username) values (p_contractno, p_username)
    on conflict (contractno) do update set username = excluded.username, whenupdate = now();
    select 'Y';
$$;

create function sp_mobileevent(p_username text, p_event text) returns text language sql as $$
    insert into tblmobileevent (username, event) values (p_username, p_event);
    select 'Y';
$$;

create function sp_sendbill(p_username text, p_finusername text, p_addressname text) returns text language plpgsql as $$
declare
    v_sendno integer;
begin
    insert into tblsendbill (username, finusername, addressname) values (p_username, p_finusername, p_addressname)
    returning sendno into v_sendno;
    update tblmstbillcollect set loadder = 'Y', sendno = v_sendno where username = p_username and loadder in ('', 'N');
    return 'Y';
end
$$;

create function sp_savegpsaddress(
    p_customercode text, p_homeno text, p_moo text, p_addressname text, p_soi text, p_tanann text, p_tambol text,
    p_amphon text, p_province text, p_zipcode text, p_bangkokarea text, p_username text,
    p_latitude double precision, p_longtitude double precision) returns text language sql as $$
    insert into hlp_gpsaddress (customercode, homeno, moo, addressname, soi, tanann, tambol, amphon, province, zipcode,
                                bangkokarea, username, latitude, longtitude)
    values (p_customercode, p_homeno, p_moo, p_addressname, p_soi, p_tanann, p_tambol, p_amphon, p_province, p_zipcode,
            p_bangkokarea, p_username, p_latitude, p_longtitude)
    on conflict (customercode) do update set
        homeno = excluded.homeno, moo = excluded.moo, addressname = excluded.addressname, soi = excluded.soi,
        tanann = excluded.tanann, tambol = excluded.tambol, amphon = excluded.amphon, province = excluded.province,
        zipcode = excluded.zipcode, bangkokarea = excluded.bangkokarea, username = excluded.username,
        latitude = excluded.latitude, longtitude = excluded.longtitude, whenupdate = now();
    select 'Y';
$$;
