package com.milerel.kclientlibv50;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.print.PrintManager;
import android.view.View;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import app.nav.NavAppClient;
import app.nav.NavListener;
import app.nav.Position;
import java.nio.charset.StandardCharsets;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.util.DigestFactory;

/**
 * Runs the actions of an event: the MFACT rows of the form (ACTIDJ), the control (ACTIDC, -2 =
 * the form) and the event (ACTEVN), in ACTORD order. ACTACT is the action number, ACTPAR its
 * arguments split by CDadosCarregados.tokenSeparator. A value argument is evaluated by the
 * form's CalculaExpressaoStr; a place argument is a reference, not evaluated:
 * VAR(n) form variable 0..99, GVAR(n) global variable 0..999 (of the form's table prefix),
 * CTRL(n) the value of control n. A value may also read TVAR(n), variable n of the run (the
 * values an event brings in its TempVars).
 *
 *   nr  action            arguments                          calls
 *   1   show a message    title; text                        CUtil.ShowMessage
 *   2   ask yes/no        title; text; default; place        DialogHelper.askYesNo (ConfirmDialogTask):
 *                                                            default "1" = Enter answers yes;
 *                                                            the answer "1" yes / "0" no goes to place
 *   3   set a property    CTRL(n); property; value[; extra]  FormPage.applyProperty (property numbers
 *                                                            as FormPage has them; extra is a
 *                                                            reference such as CTRL(n) for 57 and 60)
 *   4   set a variable    place; value                       CDadosCarregados.setVariable (as text)
 * Data table (type 9) CTRL(n): rows and columns count from 0; a flag is 1 or 0.
 *   40  run the query     CTRL(n); mode; place               RecordTableView.runQuery (the error text,
 *                                                            "" when none, goes to place)
 *   41  insert a row      CTRL(n); row; scroll; place        RecordTableView.insertRow (the new row's
 *                                                            index, -1 on failure, goes to place)
 *   42  remove a row      CTRL(n); row (-1 all)              RecordTableView.removeRow
 *   43  set a cell        CTRL(n); row; column; value;       RecordTableView.setCellValue
 *                         redraw; scroll
 *   44  read a cell       CTRL(n); row; column; place        RecordTableView.getCellText
 *   45  set cell colours  CTRL(n); row (-1 all); column      RecordTableView.setColors (redraws)
 *                         (-1 all); text colour; background
 *                         ("" leaves a colour as it is)
 *   46  select a row      CTRL(n); row; raise X6             RecordTableView.scrollToRow (scrolls to it)
 *   47  mark a row        CTRL(n); row                       RecordTableView.setCurrentRow
 *   48  selected row      CTRL(n); place                     RecordTableView.getSelectedRow
 *   49  find a text       CTRL(n); from row; column; case    RecordTableView.findRow (the row, -1 when
 *                         sensitive; text; place             none, goes to place)
 *   50  find a number     CTRL(n); from row; column; number; RecordTableView.findRowByValue (as 49)
 *                         place
 *   51  show a column     CTRL(n); column; visible           RecordTableView.setColumnVisible
 *   52  size a column     CTRL(n); column; width (-1 fit the RecordTableView.measureColumn
 *                         cells, -2 and the title); rows
 *                         measured (0 all)
 *   53  lay out columns   CTRL(n)                            RecordTableView.layoutColumnsLater
 *  70   select a tab      CTRL(n); tab                       ChildGroup.selectPage (tabs count 1..n
 *                                                            over all MFPTD rows, hidden ones too)
 *  71   show/hide a tab   CTRL(n); tab; "1" shown / else     ChildGroup.setPageEnabled
 *  72   set a tab title   CTRL(n); tab; text                 ChildGroup.setPageLabel
 *  73   set a tab colour  CTRL(n); tab; colour               ChildGroup.setPageColor
 *  74   set a tab image   CTRL(n); tab; image path           ChildGroup.setPageValue
 *  75   show/hide section CTRL(n); section; "1" shown / else PageGroup.setSectionFlag (sections 1..n)
 *  76   set section size  CTRL(n); section; extent           PageGroup.setSectionValue (design units)
 *  77   section colour    CTRL(n); section; colour           PageGroup.setSectionText
 *  78   scroll to control CTRL(n); CTRL(m)                   PageGroup.scrollToView: scroll area n
 *                                                            shows control m of one of its sections
 * Actions 70-78 skip a control n of another type.
 *   100 run a script      CTRL(n); script; place             WebPanel.evaluateJavascript: its value
 *       in a web panel                                       goes to place (an empty place: no wait)
 *   101 get the page      CTRL(n); place                     WebPanel.fetchHtml: the page's HTML
 *                                                            ("" when none comes in 2.5 s)
 *   102 load a request    CTRL(n); type; address; headers;   WebPanel.loadRequest: type 2 POSTs body
 *                         body; place                        (none when empty) and shows the answer,
 *                                                            else GET; headers "Name: value" a line;
 *                                                            the error text goes to place
 *   103 go back           CTRL(n); place                     WebPanel.goBack    } the error text
 *   104 go forward        CTRL(n); place                     WebPanel.goForward } goes to place
 *   105 reload            CTRL(n); place                     WebPanel.reloadPage}
 *   106 stop loading      CTRL(n); place                     WebPanel.stopPage  }
 *   107 run JavaScript    script; place; error place         JavaScriptRunner.evaluateScript (the
 *                                                            script returns its value with return)
 *   108 send a DELETE     address; body; place               HttpDeleteRequest: the answer (or the
 *                                                            error text) goes to place
 *   109 print the form    document name                      PdfPrintAdapter: the form drawn on one
 *                                                            PDF page, to PrintManager.print
 * Scanners: driver 1 = Point Mobile (ScannerReceiver), 2 = Newland (NewlandScannerReceiver),
 * 3 = Star and other devices that scan into CDadosCarregados' scan target; another driver skips
 * the action. Each stores the driver's result code (0 ok, negative an error) in its last place.
 *   120 start scanner     driver; target; target value; place  targetName/targetValue (1), target/tag (2),
 *                                                            scanTargetName/Value (3) are set, then
 *                                                            init (1) / connect (2) / a StarDevice with
 *                                                            a DataReadListener is opened (3); scans
 *                                                            then go to CMyFormDlg.showTargetDialog
 *   121 stop scanner      driver; place                      release (1) / disconnect (2) / the
 *                                                            StarDevice is dropped (3)
 *   122 scanner trigger   driver; on "1"/"0"; place          setTriggerEnabled (1) / setPowerMode (2)
 *   123 read one scan     driver; timeout ms; trigger "1";   readScan (1) / waitForScan (2)
 *                         data place; symbology place; place
 *   124 get symbologies   driver; list place; place          getEnabledSymbols (1) / unsupportedScanner
 *                                                            (2): the app's codes joined by ","
 *   125 set symbologies   driver; codes joined by ","; place setEnabledSymbols (1) / readBuffer (2)
 * GPIO pins (Android Things): the last place of 140-146 gets GpioController's result, 0 done,
 * -1 error, -2 the pin is not open; 147 gives the error's text.
 *   140 list the pins     separator; list place; count place; GpioController.joinGpioList
 *                         place
 *   141 open a pin        name; place                        GpioController.openGpio
 *   142 set a direction   name; "1" output (starts low) /    GpioController.configureGpio (an input
 *                         else input; place                  reports its edges)
 *   143 read a pin        name; value place ("1" / "0");     GpioController.readGpio
 *                         place
 *   144 write a pin       name; value (0 low, else high);    GpioController.writeGpio
 *                         place
 *   145 set the edge      forms; name place; value place;    GpioController.setEdgeEvent: an edge of
 *       event             place                              an input stores its name and "1" / "0"
 *                                                            at the places and runs event S_(11) of
 *                                                            the forms: 0 none, 1 the top form and
 *                                                            each under it, 2 the top form, 3 the
 *                                                            first, 4 the top form when it has
 *                                                            S_(11) actions, else the first, 5 the
 *                                                            highest form with S_(11) actions
 *   146 close a pin       name; place                        GpioController.closeGpio
 *   147 GPIO error        place                              GpioController.lastError
 *   148 close all pins                                       GpioController.reset
 * Text to speech: the last place of 150, 151, 152, 155 and 157 gets the error text, "" when none.
 * Before 150 the speech actions find no engine and give the error of the engine's call.
 *   150 start speech      place                              TextToSpeechWrapper.initialize, on a
 *                                                            worker (it waits for the engine): the
 *                                                            actions after it run once it is ready
 *   151 speak             text; wait ("1"); silent; place    TextToSpeechWrapper.speak
 *   152 set the language  language ("en-US"; "" the          TextToSpeechWrapper.setLanguage
 *                         engine's own); place
 *   153 set the rate      rate (1 normal)                    TextToSpeechWrapper.setSpeechRate
 *   154 set the volume    percent                            TextToSpeechWrapper.setVolumePercent
 *   155 speak to a file   text; file; place                  TextToSpeechWrapper.synthesizeToFile
 *   156 stop speaking                                        TextToSpeechWrapper.stop
 *   157 end speech        place                              TextToSpeechWrapper.shutdown
 *   80  load a chart      CTRL(n)[; place]                   ChartControl.loadData: its rows again; the
 *                                                            error text ("" = none) goes to place
 *   81  save a chart      CTRL(n); file; type                ChartControl.saveImage (type 1 BMP, 2 JPEG,
 *                                                            4 TIFF, 5 PNG); an error is shown
 *   82  clear a signature CTRL(n)                            SignatureView.clearBitmap of the pad
 * Navigation app (NavAppClient): the client that 170 makes is kept until 174; without one, 171-174
 * do nothing.
 *   170 connect           place                              NavAppClient.Factory.create (the error
 *                                                            text, "" when none, goes to place)
 *   171 make a position   latitude; longitude; latitude      NavAppClient.createPosition: what the
 *                         place; longitude place             position's getLatitude/getLongitude read
 *   172 capabilities      place                              NavAppClient.getCapabilities (its JSON)
 *   173 settings          place                              NavAppClient.getSettings (its JSON)
 *   174 close             place                              NavAppClient.close: its code ends in
 *                                                            NullHandler, which throws; the text of
 *                                                            what it throws ("" when none) goes to
 *                                                            place and the client is dropped
 * Files and keys: the error place of 180, 181 and 182 gets the error text, "" when none; the
 * last place of 184-186 gets "1" done / "0" failed. The NativeSqlite3 stand-in has no cipher:
 * a key it cannot apply (any but "", and the project key that 186 gives its source) is refused.
 *   180 compress a file   source; target; level 0..9; place  LzmaFiles.compressFile (.lzma layout)
 *   181 decompress a file source; target; place              LzmaFiles.decompressFile
 *   182 derive a key      password; salt; count; key bits;   Pbkdf2KeyGenerator over Bouncy Castle's
 *       (PBKDF2)          digest ("SHA-256"); key place;     HMac: the key as hexadecimal text
 *                         error place                        (password and salt as UTF-8)
 *   183 decode quoted-    text; charset ("" the default);    QuotedPrintable.decodeToString
 *       printable         "1" _ is a space; place
 *   184 back up the       file; schema ("" main); fast "1";  SqliteDatabase.backupTo the file
 *       project database  key ("" the database's); place
 *   185 restore the       file; schema; fast; key; place     SqliteDatabase.backupTo from the file
 *       project database                                     (as 184)
 *   186 copy the project  target file; target schema ("" SqliteDatabase.copyFrom: the target,
 *       database          main); source schema ("" main);    opened without a key, copies the
 *                         place                              project database
 * Intermec/Honeywell scanner (AidcScanner, over the data collection service): a symbology is
 * named by its SymbologySettings field, a part after a dot for the wrappers with several flags
 * ("code128", "code128.Gs1128", "eanUpc.Ean13"); the last place of 222 and 223 gets the error
 * text, "" when none.
 *   220 start scanner     target; target value               AidcScanner.connect: binds the service;
 *                                                            once bound, the reader opens and its
 *                                                            scans go to CMyFormDlg.showTargetDialog
 *   221 stop scanner                                         AidcScanner.disconnect
 *   222 set symbology     name; "1" on / else off; place     AidcScanner.setSymbologyEnabled
 *   223 read symbology    name; value place ("1" / "0");     AidcScanner.isSymbologyEnabled
 * Head-up display (HudConnection, the Six15 HUD service):
 *   200 connect the HUD   image place; place                 HudConnection.connect: binds the service
 *                                                            (place gets 0, -1 when there is none);
 *                                                            once bound, HudVirtualDisplay takes the
 *                                                            HUD's size, and each image the HUD
 *                                                            sends is saved as files/hud.jpg, its
 *                                                            path stored at image place
 *   201 send the form     place                              HudConnection.send: the form's page
 *                                                            drawn at the HUD's size by
 *                                                            HudVirtualDisplay.createJpegFromView
 *                                                            (place gets 0, -1 when not connected)
 *   202 disconnect HUD                                       HudConnection.disconnect
 * Play billing: the last place of 160 and 162-166 gets PlayBillingHelper's result, 0 done,
 * -1 error, -13 not started or not connected (163 also -17, no such product); 167 gives the
 * error's text. Lists are joined by the separator. 161-166 wait for Play's answers on a worker:
 * the actions after them run once Play has answered.
 *   160 start billing     pending purchases ("1"); place     PlayBillingHelper.startConnection
 *   161 wait for billing  timeout ms; error place; place     PlayBillingHelper.waitForConnection
 *                                                            ("1" connected, else "0")
 *   162 product details   separator; "1" subscriptions /     PlayBillingHelper.querySkuDetails: the
 *                         else in-app; product ids; places   ids, titles, descriptions, prices (2
 *                         of the 7 lists; place              decimals), prices as shown, currency
 *                                                            codes, further prices
 *   163 buy a product     product id; error type place;      PlayBillingHelper.purchase (error type
 *                         order id place; token place;       1 owned, 2 cancelled, 3 unavailable;
 *                         state place; place                 state 1 purchased, 2 pending)
 *   164 list purchases    separator; "1" subscriptions /     PlayBillingHelper.queryPurchases: order
 *                         else in-app; filter (1             ids, tokens, product ids, times
 *                         acknowledged, 2 not); places of    (yyyyMMddHHmmss)
 *                         the 4 lists; place
 *   165 acknowledge       token; place                       PlayBillingHelper.acknowledgePurchase
 *   166 consume           token; place                       PlayBillingHelper.consumePurchase
 *   167 billing error     place                              PlayBillingHelper.getLastError
 *   168 end billing                                          PlayBillingHelper.disconnect
 * Beacons (BeaconScannerBridge): the last place of 190-195 gets its result, 0 done, -13 not
 * started or Bluetooth off, -1 error; 196 gives the error's text. Places are references.
 *   190 start scanning    forms; scan period ms; between-scan BeaconScannerBridge.startScanning, on a
 *                         period ms (0 or less: 20000);      worker (it waits for the beacon service):
 *                         region place; then the places of   the actions after it run once it is done.
 *                         the fields of a beacon: region id; Forms as 145. A ranged beacon stores its
 *                         UUID; major; minor; address; tx    fields at the places and runs S_(20) of
 *                         power; RSSI; distance; average     the forms; a monitored region entered
 *                         RSSI; computed distance; URL;      runs S_(18), one left S_(19), with its id
 *                         telemetry; then place              at the region place
 *   191 stop scanning     place                              BeaconScannerBridge.stopScanning
 *   192 range a region    region id; "1" UUID and decimal    BeaconScannerBridge.addRegion
 *                         numbers / else hex; UUID; major;
 *                         minor ("" any); place
 *   193 monitor a region  the arguments of 192               BeaconScannerBridge.removeRegion
 *   194 stop ranging      region id ("" all); place          BeaconScannerBridge.stopRanging
 *   195 stop monitoring   region id ("" all); place          BeaconScannerBridge.stopMonitoring
 *   196 beacon error      place                              BeaconScannerBridge.lastError
 * External event plug-ins (ExternalEventsListener): a plug-in hands the top form barcodes (into
 * CDadosCarregados' scan target, set by 120 with driver 3), RFID tags (into the places of 211),
 * trigger presses (S_(9)) and releases (S_(10)), and refreshes (X27 of the forms that have X27
 * actions, with its values in TVAR(0..99)).
 *   210 load a plug-in    source (an installed package's     ExternalEventsListener.loadPlugin: the
 *                         name, or an apk/jar/dex file);     class is constructed with (Context,
 *                         class name; place                  KExternalEventsInterfaceI); the error
 *                                                            text, "" when loaded, goes to place
 *   211 RFID tag places   tag id; RSSI; scaled RSSI;         the places ExternalEventsListener's
 *                         frequency; antenna; read value;    RfidTagFound stores a tag's values at
 *                         user data                          ("" stores none)
 * RFID reader (NurApiReader, one for the app): the last place of 230-242 gets its result, 0 done,
 * -909 not connected yet, -910 connect failed, -912 no reader/scanner, -915 error, -903 scan
 * timeout; 243 gives the error's text. A mask is: "1" use it; bank (-1 the EPC from bit 32, mask
 * size from the data); data (a byte a character); bit address; size in bits. A password is a
 * decimal number ("" none). Reader type "2" is the barcode imager, else RFID.
 *   230 connect           reader type; connection (1 USB, 2   NurApiReader.connect, on a worker (it waits
 *                         TCP address:port, 3 serial, 4 BLE  for the reader): the actions after it run
 *                         MAC, else the integrated reader);  once it is done
 *                         address; port; place
 *   231 disconnect        reader type; place                 NurApiReader.disconnect
 *   232 read settings     places of power; RSSI filter;      NurApiReader.readConfig ("" place: not
 *                         rounds; gate after output; idle    read)
 *                         timeout; tx off time; place
 *   233 write settings    the 6 values of 232 ("" keeps it); NurApiReader.writeConfig
 *                         place
 *   234 inventory         separator; antenna mask; rounds;   NurApiReader.inventory: the EPCs (decode
 *                         Q; mask (5 arguments); decode      0-3: the data of that bank instead, 10-13:
 *                         mode (-1 none); data byte address; after the EPC), their number, antennas,
 *                         data byte length; places of codes; RSSIs, frequencies joined by separator
 *                         count; antennas; RSSIs;
 *                         frequencies; place
 *   235 start inventory   code place; session flags; rounds; NurApiReader.startInventory: each tag
 *       stream            Q; mask (5); decode mode; data     the stream adds stores its code and
 *                         byte address; data byte length;    fields at the places ("" none) and runs
 *                         antenna place; RSSI place;         S_(12) of the top form
 *                         frequency place; place
 *   236 stop inventory    place                              NurApiReader.stopInventory
 *   237 reader connected  place ("1" / "0")                  NurApiReader.isConnected
 *   238 read tag memory   bank; byte address; byte length;   NurApiReader.readMemory (one character a
 *                         password; mask (5); custom access  byte; response time of the antenna in
 *                         "1"; its password; its bank; data  ms)
 *                         place; time place; place
 *   239 write tag memory  bank (-1 the PC word); byte        NurApiReader.writeTag (one byte a
 *                         address; data; password; mask (5); character)
 *                         place
 *   240 set passwords     password; new access password;     NurApiReader.setAccessPasswords ("" keeps
 *                         new kill password; mask (5); place one)
 *   241 read a barcode    timeout ms; data place; symbology  NurApiReader.scanBarcode, on a worker: the
 *                         place; place                       trigger key reads it (the actions after it
 *                                                            run once it is done)
 *   242 imager trigger    "1" on / else off; place           NurApiReader.setScannerEnabled: the key
 *                                                            aims (down) and reads (up); a barcode
 *                                                            goes to CMyFormDlg.showTargetDialog
 *   243 reader error      place                              NurApiReader.lastError
 *   244 barcode target    target; target value               NurApiReader.scanPrefix / scanSuffix
 * The trigger key runs S_(9) (down) and S_(10) (up) of the top form.
 * Camera decoder (CortexScanner): the last place of 250-260 gets its result, 0 done, -903
 * timeout, -905 bad setting, -908 licence or start error, -910/-911/-915 preview, release and
 * scan errors, -912 not started or no preview; 261 gives the error's text. Without a licence key
 * and code it runs in demo mode (25 scans); a key must start with the key prefix that CortexScanner
 * checks.
 *   250 start decoder     licence key; licence code; "1"     CortexScanner.o
 *                         default settings; "1" no camera;
 *   251 camera preview    CTRL(n) (type 17); "1" shown;      CortexScanner.t
 *   252 start a scan      target place; value; place         CortexScanner.u: a scan's text goes to
 *                                                            the target and runs S_(6) as 120 does
 *   253 stop a scan       place                              CortexScanner.w
 *   254 wait for a scan   timeout ms (0: 10000); text        CortexScanner.q ("1" several codes)
 *                         place; symbology place; several
 *                         place; place
 *   255 decode an image   file (JPEG or PNG); text place;    CortexScanner.p (started with no
 *                         code place; place                  camera)
 *   256 set symbologies   codes joined by ","; place         CortexScanner.r (exactly these on)
 *   257 list symbologies  list place (joined by ","); place  CortexScanner.l
 *   258 set a setting     setting 1-14; value; place         CortexScanner.s
 *   259 read a setting    setting 1-14; value place; place   CortexScanner.m
 *   260 release decoder   place                              CortexScanner.z
 *   261 decoder error     place                              CortexScanner.errorMessage
 * An unknown number is skipped; arguments left out are empty.
 * An action that waits for a page, a device, the network or the UI thread (100 with a place, 101,
 * 102 type 2, 107, 108, 123, 254, and 40-45, 49, 50 while the table loads in the background) runs
 * on a worker when the run is on the UI thread (a tap): the actions after it run once it is done.
 */
public class ActionDialog
{
	static final int SHOW_MESSAGE = 1;
	static final int ASK_YES_NO = 2;
	static final int SET_PROPERTY = 3;
	static final int SET_VARIABLE = 4;
	static final int TABLE_RUN_QUERY = 40;
	static final int TABLE_INSERT_ROW = 41;
	static final int TABLE_REMOVE_ROW = 42;
	static final int TABLE_SET_CELL = 43;
	static final int TABLE_GET_CELL = 44;
	static final int TABLE_SET_COLORS = 45;
	static final int TABLE_SELECT_ROW = 46;
	static final int TABLE_MARK_ROW = 47;
	static final int TABLE_SELECTED_ROW = 48;
	static final int TABLE_FIND_TEXT = 49;
	static final int TABLE_FIND_NUMBER = 50;
	static final int TABLE_SHOW_COLUMN = 51;
	static final int TABLE_SIZE_COLUMN = 52;
	static final int TABLE_LAYOUT_COLUMNS = 53;
	static final int SELECT_TAB = 70;
	static final int SHOW_TAB = 71;
	static final int TAB_TITLE = 72;
	static final int TAB_COLOUR = 73;
	static final int TAB_IMAGE = 74;
	static final int SHOW_SECTION = 75;
	static final int SECTION_SIZE = 76;
	static final int SECTION_COLOUR = 77;
	static final int SCROLL_TO = 78;
	static final int WEB_EVALUATE = 100;
	static final int WEB_FETCH_HTML = 101;
	static final int WEB_LOAD_REQUEST = 102;
	static final int WEB_GO_BACK = 103;
	static final int WEB_GO_FORWARD = 104;
	static final int WEB_RELOAD = 105;
	static final int WEB_STOP = 106;
	static final int RUN_JAVASCRIPT = 107;
	static final int HTTP_DELETE = 108;
	static final int PRINT_FORM = 109;
	static final int SCANNER_START = 120;
	static final int SCANNER_STOP = 121;
	static final int SCANNER_TRIGGER = 122;
	static final int SCANNER_READ = 123;
	static final int SCANNER_GET_SYMBOLOGIES = 124;
	static final int SCANNER_SET_SYMBOLOGIES = 125;
	static final int GPIO_LIST = 140;
	static final int GPIO_OPEN = 141;
	static final int GPIO_DIRECTION = 142;
	static final int GPIO_READ = 143;
	static final int GPIO_WRITE = 144;
	static final int GPIO_EDGE_EVENT = 145;
	static final int GPIO_CLOSE = 146;
	static final int GPIO_ERROR = 147;
	static final int GPIO_RESET = 148;
	static final int TTS_START = 150;
	static final int TTS_SPEAK = 151;
	static final int TTS_LANGUAGE = 152;
	static final int TTS_RATE = 153;
	static final int TTS_VOLUME = 154;
	static final int TTS_TO_FILE = 155;
	static final int TTS_STOP = 156;
	static final int TTS_END = 157;
	static final int CHART_LOAD = 80;
	static final int CHART_SAVE = 81;
	static final int SIGNATURE_CLEAR = 82;
	static final int NAV_CREATE = 170;
	static final int NAV_POSITION = 171;
	static final int NAV_CAPABILITIES = 172;
	static final int NAV_SETTINGS = 173;
	static final int NAV_CLOSE = 174;
	static final int LZMA_COMPRESS = 180;
	static final int LZMA_DECOMPRESS = 181;
	static final int DERIVE_KEY = 182;
	static final int DECODE_QUOTED_PRINTABLE = 183;
	static final int DB_BACKUP = 184;
	static final int DB_RESTORE = 185;
	static final int DB_COPY = 186;
	static final int AIDC_START = 220;
	static final int AIDC_STOP = 221;
	static final int AIDC_SET_SYMBOLOGY = 222;
	static final int AIDC_READ_SYMBOLOGY = 223;
	static final int HUD_CONNECT = 200;
	static final int HUD_SEND = 201;
	static final int HUD_DISCONNECT = 202;
	static final int BILLING_START = 160;
	static final int BILLING_WAIT = 161;
	static final int BILLING_PRODUCTS = 162;
	static final int BILLING_BUY = 163;
	static final int BILLING_PURCHASES = 164;
	static final int BILLING_ACKNOWLEDGE = 165;
	static final int BILLING_CONSUME = 166;
	static final int BILLING_ERROR = 167;
	static final int BILLING_END = 168;
	static final int BEACON_START = 190;
	static final int BEACON_STOP = 191;
	static final int BEACON_RANGE = 192;
	static final int BEACON_MONITOR = 193;
	static final int BEACON_STOP_RANGING = 194;
	static final int BEACON_STOP_MONITORING = 195;
	static final int BEACON_ERROR = 196;
	static final int PLUGIN_LOAD = 210;
	static final int PLUGIN_RFID_PLACES = 211;
	static final int RFID_CONNECT = 230;
	static final int RFID_DISCONNECT = 231;
	static final int RFID_READ_SETTINGS = 232;
	static final int RFID_WRITE_SETTINGS = 233;
	static final int RFID_INVENTORY = 234;
	static final int RFID_START_STREAM = 235;
	static final int RFID_STOP_STREAM = 236;
	static final int RFID_CONNECTED = 237;
	static final int RFID_READ_MEMORY = 238;
	static final int RFID_WRITE_MEMORY = 239;
	static final int RFID_PASSWORDS = 240;
	static final int RFID_READ_BARCODE = 241;
	static final int RFID_IMAGER_TRIGGER = 242;
	static final int RFID_ERROR = 243;
	static final int RFID_BARCODE_TARGET = 244;
	static final int CORTEX_START = 250;
	static final int CORTEX_PREVIEW = 251;
	static final int CORTEX_SCAN = 252;
	static final int CORTEX_STOP = 253;
	static final int CORTEX_WAIT = 254;
	static final int CORTEX_IMAGE = 255;
	static final int CORTEX_SET_SYMBOLOGIES = 256;
	static final int CORTEX_LIST_SYMBOLOGIES = 257;
	static final int CORTEX_SET = 258;
	static final int CORTEX_GET = 259;
	static final int CORTEX_RELEASE = 260;
	static final int CORTEX_ERROR = 261;

	final Handler handler;
	final CMyFormDlg owner;
	// Wait for each step posted to the UI handler. Device drivers clear it so that their threads
	// do not wait for the UI.
	boolean blocking = true;
	// The run is on a worker thread: a question waits there for its answer. Otherwise the run
	// returns at a question, and the actions after it run on the UI thread once it is answered.
	boolean background = false;

	public ActionDialog(Handler handler, CMyFormDlg owner)
	{
		this.handler = handler;
		this.owner = owner;
	}

	/**
	 * Runs event `event` of control `ordinal` (-2 = the form) on form formId. True when the event
	 * has actions, i.e. they handle it (an X15 event consumes the key).
	 */
	boolean runEvent(int formId, int ordinal, String event)
	{
		return runEvent(formId, ordinal, event, background, null);
	}

	/**
	 * The same with the variables vars for the expressions.
	 */
	boolean runEvent(int formId, int ordinal, String event, TempVars vars)
	{
		return runEvent(formId, ordinal, event, background, vars);
	}

	/**
	 * The same with the variables vars; background says whether the run is on a worker thread.
	 */
	boolean runEvent(int formId, int ordinal, String event, boolean background, TempVars vars)
	{
		this.background = background;
		DbCursor cursor = new DbCursor(CDadosCarregados.database);
		String query = "Select ACTACT, ACTPAR, ACTIDA From " + owner.tablePrefix + "MFACT Where ACTIDJ = ? And ACTIDC = ? And ACTEVN = ? COLLATE NOCASE Order By ACTORD Asc";
		if (!cursor.open(query, CUtil.intToString(formId), CUtil.intToString(ordinal), event))
		{
			CUtil.ShowMessage("Error", "Error reading the actions of the page!", owner, handler);
			cursor.close();
			return false;
		}
		int count = cursor.getRowCount();
		ScriptCommand[] acts = new ScriptCommand[count];
		int[] codes = new int[count];
		cursor.moveFirst();
		for (int i = 0; !cursor.isEof(); i++)
		{
			acts[i] = new ScriptCommand();
			acts[i].parameter = cursor.get(1);
			acts[i].actionId = CUtil.StringToInt(cursor.get(2));
			codes[i] = CUtil.StringToInt(cursor.get(0));
			cursor.moveNext();
		}
		cursor.close();
		runActions(acts, codes, count, 0, vars);
		return count > 0;
	}

	/**
	 * Runs event `event` after storing each value where its name says (a place; an empty name
	 * stores nothing), as text or not as isString says.
	 */
	boolean runEvent(int formId, int ordinal, String event, String[] names, String[] values, boolean[] isString, TempVars vars)
	{
		for (int i = 0; i < names.length; i++)
			if (!names[i].equals("")) store(names[i], values[i], isString[i]);
		return runEvent(formId, ordinal, event, background, vars);
	}

	/**
	 * Runs event `first`, then event `then` (a selection made by a gesture: X6, then the gesture's
	 * event).
	 */
	void runEventThen(int formId, int ordinal, String first, String then)
	{
		runEvent(formId, ordinal, first);
		runEvent(formId, ordinal, then);
	}

	/**
	 * Runs the key actions of a field that are bound to keyCode: of its count actions acts (action
	 * numbers codes, key codes keyCodes), those with keyCodes[i] == keyCode, in order. True when
	 * there was one (the key is handled).
	 */
	boolean runKeyActions(int count, ScriptCommand[] acts, int[] codes, int ordinal, int keyCode, int[] keyCodes, TempVars vars)
	{
		int n = 0;
		ScriptCommand[] keyActs = new ScriptCommand[count];
		int[] keyActCodes = new int[count];
		for (int i = 0; i < count; i++)
		{
			if (keyCodes[i] == keyCode)
			{
				keyActs[n] = acts[i];
				keyActCodes[n++] = codes[i];
			}
		}
		runActions(keyActs, keyActCodes, n, 0, vars);
		return n > 0;
	}

	/**
	 * Runs actions from..count-1 of a list.
	 */
	void runActions(final ScriptCommand[] acts, final int[] codes, final int count, int from, final TempVars vars)
	{
		for (int i = from; i < count; i++)
		{
			String[] given = acts[i].parameter.split(Pattern.quote(CDadosCarregados.tokenSeparator), -1);
			// arguments left out are empty
			String[] args = Arrays.copyOf(given, Math.max(given.length, 18));
			Arrays.fill(args, given.length, args.length, "");
			if (!background && handler.getLooper() == Looper.myLooper() && waits(codes[i], args, vars))
			{
				final int at = i;
				offUiThread(new Runnable()
				{
					public void run()
					{
						runActions(acts, codes, at + 1, at, vars);
					}
				}, acts, codes, count, at + 1, vars);
				return;
			}
			switch (codes[i])
			{
			case SHOW_MESSAGE:
				CUtil.ShowMessage(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars), owner, handler);
				break;
			case ASK_YES_NO:
			{
				final String place = args[3];
				final IntHolder answer = new IntHolder(0);
				DialogHelper helper = new DialogHelper(owner);
				if (background)
				{
					final CountDownLatch closed = new CountDownLatch(1);
					helper.askYesNo(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars), owner.CalculaExpressaoStr(args[2], vars).equals("1"), answer, new UiAction()
					{
						@Override
						public void run()
						{
							closed.countDown();
						}
					});
					try
					{
						closed.await();
					}
					catch (InterruptedException ex)
					{
						return;
					}
					store(place, CUtil.intToString(answer.value), false);
					break;
				}
				final int next = i + 1;
				helper.askYesNo(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars), owner.CalculaExpressaoStr(args[2], vars).equals("1"), answer, new UiAction()
				{
					@Override
					public void run()
					{
						store(place, CUtil.intToString(answer.value), false);
						runActions(acts, codes, count, next, vars);
					}
				});
				return;
			}
			case SET_PROPERTY:
			{
				final FormControl2 item = owner.controls.findItemById(reference("CTRL", args[0]));
				final int property = CUtil.StringToInt(owner.CalculaExpressaoStr(args[1], vars));
				final String text = owner.CalculaExpressaoStr(args[2], vars);
				final String extra = args.length > 3 ? args[3] : "";
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						owner.controls.applyProperty(item, property, text, extra);
					}
				});
				break;
			}
			case SET_VARIABLE:
				store(args[0], owner.CalculaExpressaoStr(args[1], vars), true);
				break;
			case TABLE_RUN_QUERY:
				store(args[2], table(args[0]).runQuery(number(args[1], vars)), true);
				break;
			case TABLE_INSERT_ROW:
			{
				IntHolder row = new IntHolder(-1);
				table(args[0]).insertRow(number(args[1], vars), number(args[2], vars) == 1, row);
				store(args[3], CUtil.intToString(row.value), false);
				break;
			}
			case TABLE_REMOVE_ROW:
				table(args[0]).removeRow(number(args[1], vars));
				break;
			case TABLE_SET_CELL:
				table(args[0]).setCellValue(number(args[1], vars), number(args[2], vars), owner.CalculaExpressaoStr(args[3], vars), number(args[4], vars) == 1, number(args[5], vars) == 1);
				break;
			case TABLE_GET_CELL:
				store(args[3], table(args[0]).getCellText(number(args[1], vars), number(args[2], vars)), true);
				break;
			case TABLE_SET_COLORS:
			{
				String fore = owner.CalculaExpressaoStr(args[3], vars), back = owner.CalculaExpressaoStr(args[4], vars);
				table(args[0]).setColors(number(args[1], vars), number(args[2], vars), !fore.equals(""), CUtil.parseColor(fore, owner.tablePrefix),
						!back.equals(""), CUtil.parseColor(back, owner.tablePrefix), true);
				break;
			}
			case TABLE_SELECT_ROW:
			case TABLE_MARK_ROW:
			case TABLE_SIZE_COLUMN:
			{
				// these change the lists' views at once
				final RecordTableView table = table(args[0]);
				final int code = codes[i], n = number(args[1], vars);
				final int arg2 = args.length > 2 ? number(args[2], vars) : 0, arg3 = args.length > 3 ? number(args[3], vars) : 0;
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						if (code == TABLE_SELECT_ROW)
							table.scrollToRow(n, true, arg2 == 1);
						else if (code == TABLE_MARK_ROW)
							table.setCurrentRow(n);
						else
							table.measureColumn(n, arg2, arg3);
					}
				});
				break;
			}
			case TABLE_SELECTED_ROW:
				store(args[1], CUtil.intToString(table(args[0]).getSelectedRow()), false);
				break;
			case TABLE_FIND_TEXT:
				store(args[5], CUtil.intToString(table(args[0]).findRow(number(args[1], vars), number(args[2], vars), number(args[3], vars) == 1, owner.CalculaExpressaoStr(args[4], vars))), false);
				break;
			case TABLE_FIND_NUMBER:
				store(args[4], CUtil.intToString(table(args[0]).findRowByValue(number(args[1], vars), number(args[2], vars), CUtil.StringToDouble(owner.CalculaExpressaoStr(args[3], vars)))), false);
				break;
			case TABLE_SHOW_COLUMN:
				table(args[0]).setColumnVisible(number(args[1], vars), number(args[2], vars) == 1);
				break;
			case TABLE_LAYOUT_COLUMNS:
				table(args[0]).layoutColumnsLater();
				break;
			case SELECT_TAB: case SHOW_TAB: case TAB_TITLE: case TAB_COLOUR: case TAB_IMAGE:
			case SHOW_SECTION: case SECTION_SIZE: case SECTION_COLOUR: case SCROLL_TO:
			{
				final int code = codes[i];
				final FormControl2 item = owner.controls.findItemById(reference("CTRL", args[0]));
				final FormControl2 target = owner.controls.findItemById(reference("CTRL", args[1]));
				final int part = CUtil.StringToInt(owner.CalculaExpressaoStr(args[1], vars));
				final String text = owner.CalculaExpressaoStr(args[2], vars);
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						runContainerAction(code, item, part, text, target);
					}
				});
				break;
			}
			case WEB_EVALUATE:
			{
				StringHolder answer = new StringHolder("");
				web(args[0]).evaluateJavascript(owner.CalculaExpressaoStr(args[1], vars), args[2].equals("") ? null : answer);
				store(args[2], answer.value, true);
				break;
			}
			case WEB_FETCH_HTML:
				store(args[1], web(args[0]).fetchHtml(), true);
				break;
			case WEB_LOAD_REQUEST:
			{
				String body = owner.CalculaExpressaoStr(args[4], vars);
				store(args[5], web(args[0]).loadRequest(CUtil.StringToInt(owner.CalculaExpressaoStr(args[1], vars)), owner.CalculaExpressaoStr(args[2], vars), owner.CalculaExpressaoStr(args[3], vars), body.equals("") ? null : new StringEntity(body, "UTF-8")), true);
				break;
			}
			case WEB_GO_BACK:
				store(args[1], web(args[0]).goBack(), true);
				break;
			case WEB_GO_FORWARD:
				store(args[1], web(args[0]).goForward(), true);
				break;
			case WEB_RELOAD:
				store(args[1], web(args[0]).reloadPage(), true);
				break;
			case WEB_STOP:
				store(args[1], web(args[0]).stopPage(), true);
				break;
			case RUN_JAVASCRIPT:
			{
				StringHolder result = new StringHolder(""), error = new StringHolder("");
				new JavaScriptRunner(owner).evaluateScript(owner.CalculaExpressaoStr(args[0], vars), handler, result, error, owner);
				store(args[1], result.value, true);
				store(args[2], error.value, true);
				break;
			}
			case HTTP_DELETE:
			{
				HttpDeleteRequest request = new HttpDeleteRequest(owner.CalculaExpressaoStr(args[0], vars));
				request.setEntity(new StringEntity(owner.CalculaExpressaoStr(args[1], vars), "UTF-8"));
				String answer;
				try
				{
					answer = new BasicResponseHandler().handleResponse(new DefaultHttpClient().execute(request));
				}
				catch (Exception e)
				{
					answer = CUtil.getExceptionMessage(e);
				}
				store(args[2], answer, true);
				break;
			}
			case PRINT_FORM:
			{
				final String name = owner.CalculaExpressaoStr(args[0], vars);
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						View form = owner.getWindow().getDecorView();
						PdfDocument document = new PdfDocument();
						PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(form.getWidth(), form.getHeight(), 1).create());
						form.draw(page.getCanvas());
						document.finishPage(page);
						((PrintManager) owner.getSystemService(Context.PRINT_SERVICE)).print(name, new PdfPrintAdapter(owner, document, name), null);
					}
				});
				break;
			}
			case SCANNER_START:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				int code = 0;
				if (driver.equals("1"))
				{
					CDadosCarregados.pointMobileScanner.targetName = args[1];
					CDadosCarregados.pointMobileScanner.targetValue = owner.CalculaExpressaoStr(args[2], vars);
					code = CDadosCarregados.pointMobileScanner.init(owner.getApplicationContext());
				}
				else if (driver.equals("2"))
				{
					CDadosCarregados.newlandScanner.target = args[1];
					CDadosCarregados.newlandScanner.tag = owner.CalculaExpressaoStr(args[2], vars);
					code = CDadosCarregados.newlandScanner.connect(owner.getApplicationContext());
				}
				else if (driver.equals("3"))
				{
					CDadosCarregados.scanTargetName = args[1];
					CDadosCarregados.scanTargetValue = owner.CalculaExpressaoStr(args[2], vars);
					CDadosCarregados.starDevice = new StarDevice(new DataReadListener());
				}
				else
					break;
				store(args[3], CUtil.intToString(code), false);
				break;
			}
			case SCANNER_STOP:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				if (driver.equals("1"))
					store(args[1], CUtil.intToString(CDadosCarregados.pointMobileScanner.release()), false);
				else if (driver.equals("2"))
					store(args[1], CUtil.intToString(CDadosCarregados.newlandScanner.disconnect()), false);
				else if (driver.equals("3"))
				{
					CDadosCarregados.starDevice = null;
					store(args[1], "0", false);
				}
				break;
			}
			case SCANNER_TRIGGER:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				boolean on = owner.CalculaExpressaoStr(args[1], vars).equals("1");
				if (driver.equals("1"))
					store(args[2], CUtil.intToString(CDadosCarregados.pointMobileScanner.setTriggerEnabled(on)), false);
				else if (driver.equals("2"))
					store(args[2], CUtil.intToString(CDadosCarregados.newlandScanner.setPowerMode(on)), false);
				break;
			}
			case SCANNER_READ:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				int timeout = CUtil.StringToInt(owner.CalculaExpressaoStr(args[1], vars));
				boolean trigger = owner.CalculaExpressaoStr(args[2], vars).equals("1");
				StringHolder data = new StringHolder("");
				IntHolder type = new IntHolder(0);
				int code;
				if (driver.equals("1"))
					code = CDadosCarregados.pointMobileScanner.readScan(timeout, trigger, data, type);
				else if (driver.equals("2"))
					code = CDadosCarregados.newlandScanner.waitForScan(timeout, trigger, data, type);
				else
					break;
				store(args[3], data.value, true);
				store(args[4], CUtil.intToString(type.value), false);
				store(args[5], CUtil.intToString(code), false);
				break;
			}
			case SCANNER_GET_SYMBOLOGIES:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				IntArrayHolder list = new IntArrayHolder();
				IntHolder listCount = new IntHolder(0);
				int code;
				if (driver.equals("1"))
					code = CDadosCarregados.pointMobileScanner.getEnabledSymbols(list, listCount);
				else if (driver.equals("2"))
					code = CDadosCarregados.newlandScanner.unsupportedScanner(list, listCount);
				else
					break;
				StringBuilder text = new StringBuilder();
				for (int k = 0; k < listCount.value; k++)
					text.append(k > 0 ? "," : "").append(list.values[k]);
				store(args[1], text.toString(), true);
				store(args[2], CUtil.intToString(code), false);
				break;
			}
			case SCANNER_SET_SYMBOLOGIES:
			{
				String driver = owner.CalculaExpressaoStr(args[0], vars);
				String text = owner.CalculaExpressaoStr(args[1], vars).trim();
				String[] parts = text.equals("") ? new String[0] : text.split(",");
				int[] list = new int[parts.length];
				for (int k = 0; k < parts.length; k++)
					list[k] = CUtil.StringToInt(parts[k].trim());
				if (driver.equals("1"))
					store(args[2], CUtil.intToString(CDadosCarregados.pointMobileScanner.setEnabledSymbols(list, list.length)), false);
				else if (driver.equals("2"))
					store(args[2], CUtil.intToString(CDadosCarregados.newlandScanner.readBuffer(list, list.length)), false);
				break;
			}
			case GPIO_LIST:
			{
				StringHolder list = new StringHolder("");
				IntHolder n = new IntHolder(0);
				int code = GpioController.joinGpioList(list, n, owner.CalculaExpressaoStr(args[0], vars));
				store(args[1], list.value, true);
				store(args[2], CUtil.intToString(n.value), false);
				store(args[3], CUtil.intToString(code), false);
				break;
			}
			case GPIO_OPEN:
				store(args[1], CUtil.intToString(GpioController.openGpio(owner.CalculaExpressaoStr(args[0], vars))), false);
				break;
			case GPIO_DIRECTION:
				store(args[2], CUtil.intToString(GpioController.configureGpio(owner.CalculaExpressaoStr(args[0], vars),
						owner.CalculaExpressaoStr(args[1], vars).equals("1") ? GpioController.GpioDirection.OUT : GpioController.GpioDirection.IN)), false);
				break;
			case GPIO_READ:
			{
				IntHolder level = new IntHolder(0);
				int code = GpioController.readGpio(owner.CalculaExpressaoStr(args[0], vars), level);
				if (code == 0) store(args[1], CUtil.intToString(level.value), false);
				store(args[2], CUtil.intToString(code), false);
				break;
			}
			case GPIO_WRITE:
				store(args[2], CUtil.intToString(GpioController.writeGpio(owner.CalculaExpressaoStr(args[0], vars), CUtil.StringToInt(owner.CalculaExpressaoStr(args[1], vars)))), false);
				break;
			case GPIO_EDGE_EVENT:
			{
				int mode = CUtil.StringToInt(owner.CalculaExpressaoStr(args[0], vars));
				CMyFormDlg.FocusMode[] modes = CMyFormDlg.FocusMode.values();
				store(args[3], CUtil.intToString(GpioController.setEdgeEvent(mode > 0 && mode < modes.length ? modes[mode] : CMyFormDlg.FocusMode.UNDEFINED,
						args[1].trim(), args[2].trim())), false);
				break;
			}
			case GPIO_CLOSE:
				store(args[1], CUtil.intToString(GpioController.closeGpio(owner.CalculaExpressaoStr(args[0], vars))), false);
				break;
			case GPIO_ERROR:
				store(args[0], GpioController.lastError, true);
				break;
			case GPIO_RESET:
				GpioController.reset();
				break;
			case TTS_START:
			{
				final String place = args[0];
				if (background)
				{
					store(place, TextToSpeechWrapper.initialize(owner, owner), true);
					break;
				}
				final int next = i + 1;
				new Thread(new Runnable()
				{
					public void run()
					{
						final String error = TextToSpeechWrapper.initialize(owner, owner);
						handler.post(new Runnable()
						{
							public void run()
							{
								store(place, error, true);
								runActions(acts, codes, count, next, vars);
							}
						});
					}
				}).start();
				return;
			}
			case TTS_SPEAK:
				store(args[3], speech().speak(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars).equals("1"), owner.CalculaExpressaoStr(args[2], vars).equals("1")), true);
				break;
			case TTS_LANGUAGE:
				store(args[1], speech().setLanguage(owner.CalculaExpressaoStr(args[0], vars), 0), true);
				break;
			case TTS_RATE:
				speech().setSpeechRate(CUtil.StringToDouble(owner.CalculaExpressaoStr(args[0], vars)));
				break;
			case TTS_VOLUME:
				speech().setVolumePercent(owner, CUtil.StringToInt(owner.CalculaExpressaoStr(args[0], vars)));
				break;
			case TTS_TO_FILE:
				store(args[2], speech().synthesizeToFile(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars)), true);
				break;
			case TTS_STOP:
				speech().stop();
				break;
			case TTS_END:
				store(args[0], speech().shutdown(), true);
				break;
			case CHART_LOAD:
			{
				String error = ((ChartControl)owner.controls.findItemById(reference("CTRL", args[0]))).loadData();
				if (args.length > 1) store(args[1], error, true);
				break;
			}
			case CHART_SAVE:
			{
				final ChartControl chart = (ChartControl)owner.controls.findItemById(reference("CTRL", args[0]));
				final String file = owner.CalculaExpressaoStr(args[1], vars);
				final int type = CUtil.StringToInt(owner.CalculaExpressaoStr(args[2], vars));
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						try
						{
							chart.saveImage(file, type);
						}
						catch (Exception ex)
						{
							CUtil.ShowMessage("Error", ex.getMessage(), owner, handler);
						}
					}
				});
				break;
			}
			case SIGNATURE_CLEAR:
			{
				final LabelControl pad = (LabelControl)owner.controls.findItemById(reference("CTRL", args[0]));
				CUtil.runOnUiThread(blocking, handler, new UiAction()
				{
					@Override
					public void run()
					{
						pad.pad.clearBitmap();
					}
				});
				break;
			}
			case NAV_CREATE:
				try
				{
					navClient = NavAppClient.Factory.create(owner, new NavListener() {});
					store(args[0], "", true);
				}
				catch (RuntimeException e)
				{
					store(args[0], e.toString(), true);
				}
				break;
			case NAV_POSITION:
			{
				if (navClient == null) break;
				Position position = navClient.createPosition(CUtil.StringToDouble(owner.CalculaExpressaoStr(args[0], vars)), CUtil.StringToDouble(owner.CalculaExpressaoStr(args[1], vars)));
				store(args[2], String.valueOf(position.getLatitude()), false);
				store(args[3], String.valueOf(position.getLongitude()), false);
				break;
			}
			case NAV_CAPABILITIES:
				if (navClient != null) store(args[0], String.valueOf(navClient.getCapabilities()), true);
				break;
			case NAV_SETTINGS:
				if (navClient != null) store(args[0], String.valueOf(navClient.getSettings()), true);
				break;
			case NAV_CLOSE:
				if (navClient == null) break;
				try
				{
					navClient.close();
					store(args[0], "", true);
				}
				catch (RuntimeException e)
				{
					store(args[0], e.toString(), true);
				}
				navClient = null;
				break;
			case LZMA_COMPRESS:
			case LZMA_DECOMPRESS:
			{
				String error = "";
				try
				{
					if (codes[i] == LZMA_COMPRESS)
						LzmaFiles.compressFile(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars), number(args[2], vars));
					else
						LzmaFiles.decompressFile(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars));
				}
				catch (Exception e)
				{
					error = CUtil.getExceptionMessage(e);
				}
				store(args[codes[i] == LZMA_COMPRESS ? 3 : 2], error, true);
				break;
			}
			case DERIVE_KEY:
			{
				String key = "", error = "";
				try
				{
					Pbkdf2KeyGenerator generator = new Pbkdf2KeyGenerator(new HMac(DigestFactory.getDigest(owner.CalculaExpressaoStr(args[4], vars))));
					generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(owner.CalculaExpressaoStr(args[0], vars).toCharArray()),
							owner.CalculaExpressaoStr(args[1], vars).getBytes(StandardCharsets.UTF_8), number(args[2], vars));
					key = CUtil.bytesToHex(((KeyParameter) generator.generateDerivedParameters(number(args[3], vars))).getKey());
				}
				catch (Exception e)
				{
					error = CUtil.getExceptionMessage(e);
				}
				store(args[5], key, true);
				store(args.length > 6 ? args[6] : "", error, true);
				break;
			}
			case DECODE_QUOTED_PRINTABLE:
				store(args[3], QuotedPrintable.decodeToString(owner.CalculaExpressaoStr(args[0], vars).getBytes(StandardCharsets.ISO_8859_1),
						owner.CalculaExpressaoStr(args[1], vars), owner.CalculaExpressaoStr(args[2], vars).equals("1")), true);
				break;
			case DB_BACKUP:
			case DB_RESTORE:
			{
				String key = owner.CalculaExpressaoStr(args[3], vars);
				boolean done = CDadosCarregados.database.backupTo(owner.CalculaExpressaoStr(args[1], vars), owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[2], vars).equals("1"),
						codes[i] == DB_BACKUP, !key.equals(""), key);
				store(args[4], done ? "1" : "0", false);
				break;
			}
			case DB_COPY:
			{
				SqliteDatabase target = new SqliteDatabase();
				boolean done = target.open(owner.CalculaExpressaoStr(args[0], vars), "", 1000, false, false)
						&& target.copyFrom(owner.CalculaExpressaoStr(args[1], vars), CDadosCarregados.database, owner.CalculaExpressaoStr(args[2], vars));
				target.close();
				store(args[3], done ? "1" : "0", false);
				break;
			}
			case AIDC_START:
				CDadosCarregados.aidcScanner.target = args[0];
				CDadosCarregados.aidcScanner.targetValue = owner.CalculaExpressaoStr(args[1], vars);
				CDadosCarregados.aidcScanner.connect(owner.getApplicationContext());
				break;
			case AIDC_STOP:
				CDadosCarregados.aidcScanner.disconnect();
				break;
			case AIDC_SET_SYMBOLOGY:
				store(args[2], CDadosCarregados.aidcScanner.setSymbologyEnabled(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars).equals("1")), true);
				break;
			case AIDC_READ_SYMBOLOGY:
			{
				StringHolder enabled = new StringHolder("");
				store(args[2], CDadosCarregados.aidcScanner.isSymbologyEnabled(owner.CalculaExpressaoStr(args[0], vars), enabled), true);
				store(args[1], enabled.value, false);
				break;
			}
			case HUD_CONNECT:
				store(args[1], CUtil.intToString(HudConnection.connect(owner, args[0].trim())), false);
				break;
			case HUD_SEND:
				store(args[0], CUtil.intToString(HudConnection.send(owner)), false);
				break;
			case HUD_DISCONNECT:
				HudConnection.disconnect();
				break;
			case BILLING_START:
				store(args[1], CUtil.intToString(billing.startConnection(owner, handler, owner.CalculaExpressaoStr(args[0], vars).equals("1"))), false);
				break;
			case BILLING_WAIT:
			{
				final int timeout = number(args[0], vars);
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						StringHolder error = new StringHolder("");
						boolean ready = billing.waitForConnection(timeout, error, handler);
						store(args[1], error.value, true);
						store(args[2], ready ? "1" : "0", false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case BILLING_PRODUCTS:
			{
				final String separator = owner.CalculaExpressaoStr(args[0], vars), ids = owner.CalculaExpressaoStr(args[2], vars);
				final PlayBillingHelper.ProductType type = owner.CalculaExpressaoStr(args[1], vars).equals("1") ? PlayBillingHelper.ProductType.SUBSCRIPTION : PlayBillingHelper.ProductType.IN_APP_PRODUCT;
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						VariableList[] lists = new VariableList[6];
						for (int k = 0; k < lists.length; k++) lists[k] = new VariableList(null);
						DoubleArrayHolder prices = new DoubleArrayHolder(null);
						int code = billing.querySkuDetails(handler, type, ids.split(Pattern.quote(separator)), lists[0], lists[1], lists[2], prices, lists[3], lists[4], lists[5]);
						String[] texts = new String[prices.values == null ? 0 : prices.values.length];
						for (int k = 0; k < texts.length; k++) texts[k] = CUtil.DoubleToString(prices.values[k], 12, 2, true);
						String[][] out = {lists[0].value, lists[1].value, lists[2].value, texts, lists[3].value, lists[4].value, lists[5].value};
						for (int k = 0; k < out.length; k++) store(args[3 + k], join(separator, out[k]), true);
						store(args[10], CUtil.intToString(code), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case BILLING_BUY:
			{
				final String id = owner.CalculaExpressaoStr(args[0], vars);
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						IntHolder errorType = new IntHolder(0), state = new IntHolder(0);
						StringHolder orderId = new StringHolder(""), token = new StringHolder("");
						int code = billing.purchase(owner, id, errorType, orderId, token, state);
						store(args[1], CUtil.intToString(errorType.value), false);
						store(args[2], orderId.value, true);
						store(args[3], token.value, true);
						store(args[4], CUtil.intToString(state.value), false);
						store(args[5], CUtil.intToString(code), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case BILLING_PURCHASES:
			{
				final String separator = owner.CalculaExpressaoStr(args[0], vars);
				final PlayBillingHelper.ProductType type = owner.CalculaExpressaoStr(args[1], vars).equals("1") ? PlayBillingHelper.ProductType.SUBSCRIPTION : PlayBillingHelper.ProductType.IN_APP_PRODUCT;
				final int filter = number(args[2], vars);
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						VariableList[] lists = new VariableList[4];
						for (int k = 0; k < lists.length; k++) lists[k] = new VariableList(null);
						int code = billing.queryPurchases(handler, type, filter, lists[0], lists[1], lists[2], lists[3]);
						for (int k = 0; k < 4; k++) store(args[3 + k], join(separator, lists[k].value), true);
						store(args[7], CUtil.intToString(code), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case BILLING_ACKNOWLEDGE:
			case BILLING_CONSUME:
			{
				final String token = owner.CalculaExpressaoStr(args[0], vars);
				final boolean consume = codes[i] == BILLING_CONSUME;
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						store(args[1], CUtil.intToString(consume ? billing.consumePurchase(handler, token) : billing.acknowledgePurchase(handler, token)), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case BILLING_ERROR:
				store(args[0], billing.getLastError(), true);
				break;
			case BILLING_END:
				billing.disconnect();
				break;
			case BEACON_START:
			{
				int mode = number(args[0], vars);
				CMyFormDlg.FocusMode[] modes = CMyFormDlg.FocusMode.values();
				final CMyFormDlg.FocusMode forms = mode > 0 && mode < modes.length ? modes[mode] : CMyFormDlg.FocusMode.UNDEFINED;
				final int scanPeriod = number(args[1], vars), betweenScanPeriod = number(args[2], vars);
				final String[] p = new String[17];
				for (int k = 0; k < p.length; k++)
					p[k] = k < args.length ? args[k].trim() : "";
				final int next = i + 1;
				final boolean wait = background;
				Runnable start = new Runnable()
				{
					public void run()
					{
						final int code = beacons().startScanning(owner, forms, scanPeriod, p[3], forms, betweenScanPeriod,
								p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11], p[12], p[13], p[14], p[15]);
						if (wait)
						{
							store(p[16], CUtil.intToString(code), false);
							return;
						}
						handler.post(new Runnable()
						{
							public void run()
							{
								store(p[16], CUtil.intToString(code), false);
								runActions(acts, codes, count, next, vars);
							}
						});
					}
				};
				if (wait)
				{
					start.run();
					break;
				}
				new Thread(start).start();
				return;
			}
			case BEACON_STOP:
				store(args[0], CUtil.intToString(beacons().stopScanning()), false);
				break;
			case BEACON_RANGE:
				store(args[5], CUtil.intToString(beacons().addRegion(owner.CalculaExpressaoStr(args[0], vars), number(args[1], vars), owner.CalculaExpressaoStr(args[2], vars),
						owner.CalculaExpressaoStr(args[3], vars), owner.CalculaExpressaoStr(args[4], vars))), false);
				break;
			case BEACON_MONITOR:
				store(args[5], CUtil.intToString(beacons().removeRegion(owner.CalculaExpressaoStr(args[0], vars), number(args[1], vars), owner.CalculaExpressaoStr(args[2], vars),
						owner.CalculaExpressaoStr(args[3], vars), owner.CalculaExpressaoStr(args[4], vars))), false);
				break;
			case BEACON_STOP_RANGING:
				store(args[1], CUtil.intToString(beacons().stopRanging(owner.CalculaExpressaoStr(args[0], vars))), false);
				break;
			case BEACON_STOP_MONITORING:
				store(args[1], CUtil.intToString(beacons().stopMonitoring(owner.CalculaExpressaoStr(args[0], vars))), false);
				break;
			case BEACON_ERROR:
				store(args[0], beacons().lastError, true);
				break;
			case PLUGIN_LOAD:
				store(args[2], ExternalEventsListener.loadPlugin(owner, owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars)), true);
				break;
			case PLUGIN_RFID_PLACES:
			{
				ExternalEventsListener events = CDadosCarregados.externalEvents;
				events.tagIdField = args[0];
				events.rssiField = args[1];
				events.scaledRssiField = args[2];
				events.frequencyField = args[3];
				events.antennaIdField = args[4];
				events.readValueField = args[5];
				events.userDataField = args.length > 6 ? args[6] : "";
				break;
			}
			case RFID_CONNECT:
			{
				final NurApiReader.ReaderType type = owner.CalculaExpressaoStr(args[0], vars).equals("2") ? NurApiReader.ReaderType.BARCODE : NurApiReader.ReaderType.RFID;
				final int connection = number(args[1], vars), port = number(args[3], vars);
				final String address = owner.CalculaExpressaoStr(args[2], vars), place = args[4];
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						store(place, CUtil.intToString(rfid.connect(owner, type, connection, address, port)), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case RFID_DISCONNECT:
				store(args[1], CUtil.intToString(rfid.disconnect(owner.CalculaExpressaoStr(args[0], vars).equals("2") ? NurApiReader.ReaderType.BARCODE : NurApiReader.ReaderType.RFID)), false);
				break;
			case RFID_READ_SETTINGS:
			{
				IntHolder[] settings = new IntHolder[6];
				for (int k = 0; k < 6; k++)
					settings[k] = args[k].trim().equals("") ? null : new IntHolder(0);
				int code = rfid.readConfig(settings[0], settings[1], settings[2], settings[3], settings[4], settings[5]);
				for (int k = 0; k < 6; k++)
					if (settings[k] != null) store(args[k], CUtil.intToString(settings[k].value), false);
				store(args[6], CUtil.intToString(code), false);
				break;
			}
			case RFID_WRITE_SETTINGS:
			{
				IntHolder[] settings = new IntHolder[6];
				for (int k = 0; k < 6; k++)
				{
					String text = owner.CalculaExpressaoStr(args[k], vars);
					settings[k] = text.equals("") ? null : new IntHolder(CUtil.StringToInt(text));
				}
				store(args[6], CUtil.intToString(rfid.writeConfig(settings[0], settings[1], settings[2], settings[3], settings[4], settings[5])), false);
				break;
			}
			case RFID_INVENTORY:
			{
				StringHolder codesFound = new StringHolder(""), antennas = new StringHolder(""), rssis = new StringHolder(""), frequencies = new StringHolder("");
				IntHolder found = new IntHolder(0);
				int code = rfid.inventory(codesFound, owner.CalculaExpressaoStr(args[0], vars), found, number(args[1], vars), number(args[2], vars), number(args[3], vars),
						owner.CalculaExpressaoStr(args[4], vars).equals("1"), number(args[5], vars), owner.CalculaExpressaoStr(args[6], vars), number(args[7], vars), number(args[8], vars),
						number(args[9], vars), number(args[10], vars), number(args[11], vars), antennas, rssis, frequencies);
				store(args[12], codesFound.value, true);
				store(args[13], CUtil.intToString(found.value), false);
				store(args[14], antennas.value, true);
				store(args[15], rssis.value, true);
				store(args[16], frequencies.value, true);
				store(args[17], CUtil.intToString(code), false);
				break;
			}
			case RFID_START_STREAM:
				store(args[15], CUtil.intToString(rfid.startInventory(args[0].trim(), number(args[1], vars), number(args[2], vars), number(args[3], vars),
						owner.CalculaExpressaoStr(args[4], vars).equals("1"), number(args[5], vars), owner.CalculaExpressaoStr(args[6], vars), number(args[7], vars), number(args[8], vars),
						number(args[9], vars), number(args[10], vars), number(args[11], vars), args[12].trim(), args[13].trim(), args[14].trim())), false);
				break;
			case RFID_STOP_STREAM:
				store(args[0], CUtil.intToString(rfid.stopInventory()), false);
				break;
			case RFID_CONNECTED:
			{
				BoolRef connected = new BoolRef(false);
				rfid.isConnected(connected);
				store(args[0], connected.value ? "1" : "0", false);
				break;
			}
			case RFID_READ_MEMORY:
			{
				StringHolder data = new StringHolder("");
				IntHolder time = new IntHolder(0);
				int code = rfid.readMemory(number(args[0], vars), number(args[1], vars), number(args[2], vars), data, owner.CalculaExpressaoStr(args[3], vars),
						owner.CalculaExpressaoStr(args[4], vars).equals("1"), number(args[5], vars), owner.CalculaExpressaoStr(args[6], vars), number(args[7], vars), number(args[8], vars),
						owner.CalculaExpressaoStr(args[9], vars).equals("1"), owner.CalculaExpressaoStr(args[10], vars), number(args[11], vars), time);
				store(args[12], data.value, true);
				store(args[13], CUtil.intToString(time.value), false);
				store(args[14], CUtil.intToString(code), false);
				break;
			}
			case RFID_WRITE_MEMORY:
				store(args[9], CUtil.intToString(rfid.writeTag(number(args[0], vars), number(args[1], vars), owner.CalculaExpressaoStr(args[2], vars), owner.CalculaExpressaoStr(args[3], vars),
						owner.CalculaExpressaoStr(args[4], vars).equals("1"), number(args[5], vars), owner.CalculaExpressaoStr(args[6], vars), number(args[7], vars), number(args[8], vars))), false);
				break;
			case RFID_PASSWORDS:
				store(args[8], CUtil.intToString(rfid.setAccessPasswords(owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars), owner.CalculaExpressaoStr(args[2], vars),
						owner.CalculaExpressaoStr(args[3], vars).equals("1"), number(args[4], vars), owner.CalculaExpressaoStr(args[5], vars), number(args[6], vars), number(args[7], vars))), false);
				break;
			case RFID_READ_BARCODE:
			{
				final int timeout = number(args[0], vars);
				final String dataPlace = args[1], typePlace = args[2], place = args[3];
				if (offUiThread(new Runnable()
				{
					public void run()
					{
						StringHolder data = new StringHolder("");
						IntHolder type = new IntHolder(0);
						int code = rfid.scanBarcode(timeout, false, data, type);
						store(dataPlace, data.value, true);
						store(typePlace, CUtil.intToString(type.value), false);
						store(place, CUtil.intToString(code), false);
					}
				}, acts, codes, count, i + 1, vars)) return;
				break;
			}
			case RFID_IMAGER_TRIGGER:
				store(args[1], CUtil.intToString(rfid.setScannerEnabled(owner.CalculaExpressaoStr(args[0], vars).equals("1"))), false);
				break;
			case RFID_ERROR:
				store(args[0], rfid.lastError, true);
				break;
			case RFID_BARCODE_TARGET:
				rfid.scanPrefix = args[0].trim();
				rfid.scanSuffix = owner.CalculaExpressaoStr(args[1], vars);
				break;
			case CORTEX_START:
				store(args[4], CUtil.intToString(cortex().o(owner, owner.CalculaExpressaoStr(args[0], vars), owner.CalculaExpressaoStr(args[1], vars),
						owner.CalculaExpressaoStr(args[2], vars).equals("1"), owner.CalculaExpressaoStr(args[3], vars).equals("1"))), false);
				break;
			case CORTEX_PREVIEW:
				store(args[2], CUtil.intToString(cortex().t(owner, (FormControl)owner.controls.findItemById(reference("CTRL", args[0])),
						owner.CalculaExpressaoStr(args[1], vars).equals("1"))), false);
				break;
			case CORTEX_SCAN:
				store(args[2], CUtil.intToString(cortex().u(args[0], owner.CalculaExpressaoStr(args[1], vars))), false);
				break;
			case CORTEX_STOP:
				store(args[0], CUtil.intToString(cortex().w()), false);
				break;
			case CORTEX_WAIT:
			{
				StringHolder text = new StringHolder(""), types = new StringHolder("");
				BoolRef several = new BoolRef(false);
				int code = cortex().q(text, types, several, number(args[0], vars));
				store(args[1], text.value, true);
				store(args[2], types.value, true);
				store(args[3], several.value ? "1" : "0", false);
				store(args[4], CUtil.intToString(code), false);
				break;
			}
			case CORTEX_IMAGE:
			{
				StringHolder text = new StringHolder("");
				IntHolder symbology = new IntHolder(0);
				int code = cortex().p(owner.CalculaExpressaoStr(args[0], vars), text, symbology);
				store(args[1], text.value, true);
				store(args[2], CUtil.intToString(symbology.value), false);
				store(args[3], CUtil.intToString(code), false);
				break;
			}
			case CORTEX_SET_SYMBOLOGIES:
			{
				String[] symbols = owner.CalculaExpressaoStr(args[0], vars).split(",");
				int[] list = new int[symbols.length];
				for (int s = 0; s < symbols.length; s++) list[s] = CUtil.StringToInt(symbols[s]);
				store(args[1], CUtil.intToString(cortex().r(list, list.length)), false);
				break;
			}
			case CORTEX_LIST_SYMBOLOGIES:
			{
				IntArrayHolder list = new IntArrayHolder();
				IntHolder listed = new IntHolder(0);
				int code = cortex().l(list, listed);
				String joined = "";
				for (int s = 0; s < listed.value; s++) joined += (s > 0 ? "," : "") + list.values[s];
				store(args[0], joined, true);
				store(args[1], CUtil.intToString(code), false);
				break;
			}
			case CORTEX_SET:
				store(args[2], CUtil.intToString(cortex().s(number(args[0], vars), owner.CalculaExpressaoStr(args[1], vars))), false);
				break;
			case CORTEX_GET:
			{
				StringHolder setting = new StringHolder("");
				int code = cortex().m(number(args[0], vars), setting);
				store(args[1], setting.value, true);
				store(args[2], CUtil.intToString(code), false);
				break;
			}
			case CORTEX_RELEASE:
				store(args[0], CUtil.intToString(cortex().z()), false);
				break;
			case CORTEX_ERROR:
				store(args[0], cortex().errorMessage, true);
				break;
			}
		}
	}

	/**
	 * Whether action code with arguments args waits for a page, a device, the network or the UI
	 * thread: a run on the UI thread hands it to a worker.
	 */
	boolean waits(int code, String[] args, TempVars vars)
	{
		switch (code)
		{
		case WEB_EVALUATE:
			return !args[2].equals("");
		case WEB_LOAD_REQUEST:
			return number(args[1], vars) == 2;
		case WEB_FETCH_HTML: case RUN_JAVASCRIPT: case HTTP_DELETE: case SCANNER_READ: case CORTEX_WAIT:
			return true;
		case TABLE_RUN_QUERY: case TABLE_INSERT_ROW: case TABLE_REMOVE_ROW: case TABLE_SET_CELL: case TABLE_GET_CELL:
		case TABLE_SET_COLORS: case TABLE_FIND_TEXT: case TABLE_FIND_NUMBER:
			// these wait for the rows that a background load publishes on the UI thread
			return table(args[0]).loading;
		}
		return false;
	}

	/**
	 * Actions 70-78 on a tab group or scroll area item: tab or section part, its text, the
	 * control target to scroll to.
	 */
	static void runContainerAction(int code, FormControl2 item, int part, String text, FormControl2 target)
	{
		if (item instanceof ChildGroup)
		{
			ChildGroup group = (ChildGroup) item;
			if (code == SELECT_TAB) group.selectPage(part);
			else if (code == SHOW_TAB) group.setPageEnabled(part, text.equals("1"));
			else if (code == TAB_TITLE) group.setPageLabel(part, text);
			else if (code == TAB_COLOUR) group.setPageColor(part, text);
			else if (code == TAB_IMAGE) group.setPageValue(part, text);
		}
		else if (item instanceof PageGroup)
		{
			PageGroup area = (PageGroup) item;
			if (code == SHOW_SECTION) area.setSectionFlag(part, text.equals("1"));
			else if (code == SECTION_SIZE) area.setSectionValue(part, CUtil.StringToInt(text));
			else if (code == SECTION_COLOUR) area.setSectionText(part, text);
			else if (code == SCROLL_TO && target != null) area.scrollToView(target);
		}
	}

	/**
	 * The web panel of a CTRL(n) argument.
	 */
	WebPanel web(String arg)
	{
		return (WebPanel) owner.controls.findItemById(reference("CTRL", arg));
	}


	/**
	 * The text-to-speech engine's wrapper; before action 150 made it, a wrapper without an engine.
	 */
	static TextToSpeechWrapper speech()
	{
		TextToSpeechWrapper tts = CDadosCarregados.textToSpeech;
		return tts != null ? tts : new TextToSpeechWrapper();
	}

	/**
	 * A value argument as a whole number.
	 */
	int number(String arg, TempVars vars)
	{
		return CUtil.StringToInt(owner.CalculaExpressaoStr(arg, vars));
	}

	/**
	 * The data table that a reference CTRL(n) names.
	 */
	RecordTableView table(String arg)
	{
		return (RecordTableView)owner.controls.findItemById(reference("CTRL", arg));
	}

	/**
	 * Stores value at place (VAR(n), GVAR(n) or CTRL(n)); isString is the variable's type. A place
	 * that is none of these, or a variable out of range, stores nothing.
	 */
	void store(String place, final String value, boolean isString)
	{
		int n;
		if ((n = reference("VAR", place)) >= 0 && n < owner.formVariables.length)
			CDadosCarregados.setVariable(owner, null, n, value, true, isString, owner.tablePrefix);
		else if ((n = reference("GVAR", place)) >= 0 && n < 1000)
			CDadosCarregados.setVariable(null, null, n, value, true, isString, owner.tablePrefix);
		else if ((n = reference("CTRL", place)) >= 0)
		{
			final FormControl2 item = owner.controls.findItemById(n);
			CUtil.runOnUiThread(blocking, handler, new UiAction()
			{
				@Override
				public void run()
				{
					owner.controls.applyProperty(item, 0, value, "");
				}
			});
		}
	}

	/**
	 * n of a reference NAME(n), or -1 when arg is no such reference.
	 */
	static int reference(String name, String arg)
	{
		String ref = arg.trim();
		if (!ref.regionMatches(true, 0, name + "(", 0, name.length() + 1) || !ref.endsWith(")"))
			return -1;
		return CUtil.StringToInt(ref.substring(name.length() + 1, ref.length() - 1).trim());
	}

	// Navigation app client (NavAppClient)
	static NavAppClient navClient;

	// Play billing (PlayBillingHelper)

	// The app's one billing connection, for actions 160-168.
	static final PlayBillingHelper billing = new PlayBillingHelper();

	/**
	 * Runs job, a call that waits for what the UI thread, a device or the network brings: in a
	 * background run here (false), else on a worker, after which the actions from next run on the
	 * UI thread (true: the caller returns).
	 */
	boolean offUiThread(final Runnable job, final ScriptCommand[] acts, final int[] codes, final int count, final int next, final TempVars vars)
	{
		if (background)
		{
			job.run();
			return false;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				job.run();
				handler.post(new Runnable()
				{
					public void run()
					{
						runActions(acts, codes, count, next, vars);
					}
				});
			}
		}).start();
		return true;
	}

	/**
	 * The values joined by separator; "" for none.
	 */
	static String join(String separator, String[] values)
	{
		return values == null ? "" : String.join(separator, values);
	}

	// Beacons (BeaconScannerBridge)
	/**
	 * The beacon scanner of the beacon actions, made by the first of them.
	 */
	static synchronized BeaconScannerBridge beacons()
	{
		if (CDadosCarregados.beaconScanner == null)
			CDadosCarregados.beaconScanner = new BeaconScannerBridge();
		return CDadosCarregados.beaconScanner;
	}

	// RFID reader (NurApiReader)
	// The app's one RFID reader, for actions 230-244.
	static NurApiReader rfid = new NurApiReader();

	// Camera decoder (CortexScanner)
	/**
	 * The camera decoder of the decoder actions, made by the first of them.
	 */
	static synchronized CortexScanner cortex()
	{
		if (CDadosCarregados.cortexScanner == null)
			CDadosCarregados.cortexScanner = new CortexScanner();
		return CDadosCarregados.cortexScanner;
	}
}
