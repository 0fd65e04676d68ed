/*
 * Exposes on/off switches for many barcode symbologies, with one nested object per symbology, all
 * bound to the handle string given to the package-private constructor. Each switch is a setter and
 * getter pair that passes the handle and a fixed two-byte code to FormHelper.setBooleanParam or
 * FormHelper.getBooleanParam. Nothing but the handle is stored here, so every getter asks
 * FormHelper again. A RemoteException is rethrown as SymbologyException code -10 and a
 * JSONException as code -11. Callers build the settings object first, then reach a switch through
 * its public final field, e.g. settings.code128.setGs1128Enabled(true).
 */
package app.symbology;

import android.os.RemoteException;

import org.json.JSONException;

/**
 * Root object for the switches. Each public final field holds one nested helper, and each helper
 * keeps its own reference to the same handle string, so all of them address the same target
 * through FormHelper.
 */
public class SymbologySettings
{
    /**
     * The handle given to the constructor. Each nested object is passed the same string when it is
     * built and keeps its own reference to it.
     */
    private String handle = null;

    /**
     * Builds every nested helper and passes each the same handle. The nested classes are
     * non-static inner classes, so they can only be created with an enclosing instance, which here
     * is this object. Every field below is final, and Java rejects the constructor unless each one
     * is assigned exactly once on every path. Adding a symbology therefore takes a new inner
     * class, a final field and an assignment here. The handle is passed on as given; a null handle
     * is stored and forwarded to FormHelper.
     */
    SymbologySettings(String handle)
    {
        this.handle = handle;

        // The order of these assignments has no effect in the shown code: the helper constructors
        // only store the handle and call nothing.
        codabar = new Codabar(handle);
        codablockA = new CodablockA(handle);
        codablockF = new CodablockF(handle);
        code11 = new Code11(handle);
        code128 = new Code128(handle);
        standard2Of5 = new Standard2Of5(handle);
        code39 = new Code39(handle);
        code93 = new Code93(handle);
        datamatrix = new Datamatrix(handle);
        interleaved2Of5 = new Interleaved2Of5(handle);
        matrix2Of5 = new Matrix2Of5(handle);
        maxicode = new Maxicode(handle);
        microPdf417 = new MicroPdf417(handle);
        msi = new Msi(handle);
        pdf417 = new Pdf417(handle);
        plessey = new Plessey(handle);
        qrCode = new QrCode(handle);
        gs1DataBarOmniDirectional = new Gs1DataBarOmniDirectional(handle);
        gs1DataBarExpanded = new Gs1DataBarExpanded(handle);
        gs1DataBarLimited = new Gs1DataBarLimited(handle);
        telepen = new Telepen(handle);
        gs1Composite = new Gs1Composite(handle);
        eanUpc = new EanUpc(handle);
        australianPost = new AustralianPost(handle);
        aztec = new Aztec(handle);
        bpo = new Bpo(handle);
        canadaPost = new CanadaPost(handle);
        dutchPost = new DutchPost(handle);
        infomail = new Infomail(handle);
        intelligentMail = new IntelligentMail(handle);
        japanPost = new JapanPost(handle);
        planet = new Planet(handle);
        postnet = new Postnet(handle);
        swedenPost = new SwedenPost(handle);
        tlc39 = new Tlc39(handle);
        hanXin = new HanXin(handle);
    }

    /**
     * Switches Codabar reading with the code pair 0x40, 0x40. No other method in this file uses
     * that pair, so this class alone reads and writes that setting.
     */
    public class Codabar
    {
        private String handle = null;

        Codabar(String handle)
        {
            this.handle = handle;
        }

        /**
         * Example: codabar.setEnabled(true) calls FormHelper.setBooleanParam(handle, 0x40, 0x40,
         * true). Both codes are int literals narrowed to byte by the casts, and all of them fit in
         * the byte range.
         */
        public void setEnabled(boolean enabled)
        {
            try {
                // Java only lets this try block catch RemoteException and JSONException because
                // setBooleanParam declares both checked exceptions. If that signature drops one of
                // them, the matching catch here stops compiling.
                FormHelper.setBooleanParam(handle, (byte)0x40, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on setEnable: " + ex.getMessage());
            }
        }

        /**
         * Returns whatever FormHelper.getBooleanParam reports for the pair 0x40, 0x40. Nothing is
         * cached, so two calls may give different answers if the stored setting changes between
         * them.
         */
        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x40, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Codabar.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Codabar.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Codablock A with the pair 0x4d, 0x40. It shares the first byte 0x4d with
     * CodablockF, and the two differ only in the second byte, 0x40 here and 0x41 there. Changing
     * either second byte can make the two classes write the same setting.
     */
    public class CodablockA
    {
        private String handle = null;

        CodablockA(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                // Example: codablockA.setEnabled(false) calls setBooleanParam(handle, 0x4d, 0x40,
                // false), which leaves the 0x4d, 0x41 setting used by CodablockF untouched by this
                // call.
                FormHelper.setBooleanParam(handle, (byte)0x4d, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CodablockA.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CodablockA.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4d, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CodablockA.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CodablockA.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Codablock F with the pair 0x4d, 0x41, the sibling of CodablockA under the same
     * first byte.
     */
    public class CodablockF
    {
        private String handle = null;

        CodablockF(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4d, (byte)0x41, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CodablockF.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CodablockF.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                // Reads the 0x4d, 0x41 setting. The result is independent of CodablockA.isEnabled
                // in this code, because the two getters query different pairs.
                return FormHelper.getBooleanParam(handle, (byte)0x4d, (byte)0x41);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CodablockF.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CodablockF.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Code 11 with the pair 0x4a, 0x40. The pattern is the same as Codabar: one setter,
     * one getter and the same exception mapping.
     */
    public class Code11
    {
        private String handle = null;

        Code11(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4a, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code11.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code11.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4a, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code11.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code11.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Holds two independent Code 128 switches under the first byte 0x43: the plain enable at 0x43,
     * 0x40 and the GS1-128 switch at 0x43, 0x42. The handle here is protected rather than private,
     * so subclasses and other classes in the package can read it as well.
     */
    public class Code128
    {
        protected String handle = null;

        Code128(String handle)
        {
            this.handle = handle;
        }

        /**
         * Writes only the 0x43, 0x40 setting. Disabling Code 128 here does not reset the GS1-128
         * switch, because that switch is stored under 0x43, 0x42.
         */
        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x43, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code128.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code128.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x43, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code128.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code128.isEnabled: " + ex.getMessage());
            }
        }

        /**
         * Example: code128.setGs1128Enabled(true) calls setBooleanParam(handle, 0x43, 0x42, true).
         * Whether that setting has any effect while 0x43, 0x40 is off depends on the receiving
         * side, not on this class.
         */
        public void setGs1128Enabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x43, (byte)0x42, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code128.setGS1_128: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code128.setGS1_128: " + ex.getMessage());
            }
        }

        /**
         * Reads the 0x43, 0x42 setting on its own, through a separate FormHelper call from
         * isEnabled.
         */
        public boolean isGs1128Enabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x43, (byte)0x42);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code128.isGS1_128: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code128.isGS1_128: " + ex.getMessage());
            }
        }
    }

    /**
     * Java allows these final fields to be declared after the constructor that assigns them; the
     * position in the class body does not change when they are initialised.
     */
    public final Codabar codabar;
    public final CodablockA codablockA;
    public final CodablockF codablockF;
    public final Code11 code11;
    public final Code128 code128;

    /**
     * Switches Standard 2 of 5 with the pair 0x48, 0x40. Interleaved2Of5 uses 0x44 and Matrix2Of5
     * uses 0x45, so the three 2-of-5 classes stay apart by their first byte.
     */
    public class Standard2Of5
    {
        private String handle = null;

        Standard2Of5(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x48, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Standard2Of5.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Standard2Of5.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x48, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Standard2Of5.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Standard2Of5.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Code 39 with the pair 0x42, 0x40. Its handle field has no explicit null
     * initialiser, which behaves the same as the other classes because the constructor always
     * assigns it.
     */
    public class Code39
    {
        private String handle;

        Code39(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x42, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code39.setEnable: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code39.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x42, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code39.isEnabled: " + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code39.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Code 93 with the pair 0x41, 0x40. Note that Code93 uses first byte 0x41 and Code39
     * uses 0x42, so the order of the bytes does not follow the order of the class names.
     */
    public class Code93
    {
        private String handle = null;

        Code93(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                // Example: code93.setEnabled(true) calls setBooleanParam(handle, 0x41, 0x40,
                // true). A failure reaches the caller as SymbologyException -10 or -11, never as
                // the original checked exception.
                FormHelper.setBooleanParam(handle, (byte)0x41, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code93.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code93.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x41, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Code93.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Code93.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Public final references: callers can use these helpers but cannot replace them, so every
     * caller of one settings object shares the same helper instances.
     */
    public final Standard2Of5 standard2Of5;
    public final Code39 code39;
    public final Code93 code93;

    /**
     * Switches Data Matrix with the pair 0x54, 0x40. Both methods go straight to FormHelper with
     * no local state.
     */
    public class Datamatrix
    {
        private String handle = null;

        Datamatrix(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x54, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Datamatrix.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Datamatrix.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x54, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Datamatrix.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Datamatrix.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Interleaved 2 of 5 with the pair 0x44, 0x40.
     */
    public class Interleaved2Of5
    {
        private String handle = null;

        Interleaved2Of5(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x44, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Interleaved2Of5.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Interleaved2Of5.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x44, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Interleaved2Of5.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Interleaved2Of5.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Matrix 2 of 5 with the pair 0x45, 0x40.
     */
    public class Matrix2Of5
    {
        private String handle = null;

        Matrix2Of5(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x45, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Matrix2Of5.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Matrix2Of5.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x45, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Matrix2Of5.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Matrix2Of5.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches MaxiCode with the pair 0x52, 0x40.
     */
    public class Maxicode
    {
        private String handle = null;

        Maxicode(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x52, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Maxicode.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Maxicode.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x52, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Maxicode.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Maxicode.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches MicroPDF417 with the pair 0x4c, 0x42. It shares the first byte 0x4c with Pdf417,
     * which uses 0x40, so the two are kept apart only by the second byte.
     */
    public class MicroPdf417
    {
        private String handle = null;

        MicroPdf417(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                // Example: microPdf417.setEnabled(true) calls setBooleanParam(handle, 0x4c, 0x42,
                // true) and leaves the 0x4c, 0x40 setting read by pdf417.isEnabled untouched.
                FormHelper.setBooleanParam(handle, (byte)0x4c, (byte)0x42, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on MicroPdf417.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on MicroPdf417.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4c, (byte)0x42);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on MicroPdf417.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on MicroPdf417.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches MSI with the pair 0x46, 0x40.
     */
    public class Msi
    {
        private String handle = null;

        Msi(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x46, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Msi.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Msi.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x46, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Msi.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Msi.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches PDF417 with the pair 0x4c, 0x40, the sibling of MicroPdf417 under the same first
     * byte.
     */
    public class Pdf417
    {
        private String handle = null;

        Pdf417(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4c, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Pdf417.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Pdf417.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4c, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Pdf417.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Pdf417.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Plessey with the pair 0x47, 0x40. The getter follows the same -10 and -11 mapping
     * as every other getter in the file.
     */
    public class Plessey
    {
        private String handle = null;

        Plessey(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x47, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Plessey.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Plessey.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x47, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Plessey.setUserDefinedSymbologyId:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Plessey.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches QR Code with the pair 0x55, 0x40.
     */
    public class QrCode
    {
        private String handle = null;

        QrCode(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x55, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on QrCode.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on QrCode.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x55, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on QrCode.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on QrCode.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * The field order here differs from the class order above (msi comes before microPdf417),
     * which has no effect because each field is assigned by name in the constructor.
     */
    public final Datamatrix datamatrix;
    public final Interleaved2Of5 interleaved2Of5;
    public final Matrix2Of5 matrix2Of5;
    public final Maxicode maxicode;
    public final Msi msi;
    public final MicroPdf417 microPdf417;
    public final Pdf417 pdf417;
    public final Plessey plessey;
    public final QrCode qrCode;

    /**
     * Switches GS1 DataBar omnidirectional with the pair 0x4f, 0x40. Three classes share the first
     * byte 0x4f: this one at 0x40, Gs1DataBarLimited at 0x41 and Gs1DataBarExpanded at 0x42. Each
     * has its own second byte, so they switch independently.
     */
    public class Gs1DataBarOmniDirectional
    {
        private String handle = null;

        Gs1DataBarOmniDirectional(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4f, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarOmniDirectional.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarOmniDirectional.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4f, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarOmniDirectional.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarOmniDirectional.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches GS1 DataBar Expanded with the pair 0x4f, 0x42. It is declared before Limited but
     * uses the higher second byte.
     */
    public class Gs1DataBarExpanded
    {
        private String handle = null;

        Gs1DataBarExpanded(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                // Example: gs1DataBarExpanded.setEnabled(false) calls setBooleanParam(handle,
                // 0x4f, 0x42, false). It leaves the omnidirectional switch at 0x4f, 0x40 and the
                // Limited switch at 0x4f, 0x41 as they were.
                FormHelper.setBooleanParam(handle, (byte)0x4f, (byte)0x42, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarExpanded.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarExpanded.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4f, (byte)0x42);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarExpanded.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarExpanded.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches GS1 DataBar Limited with the pair 0x4f, 0x41.
     */
    public class Gs1DataBarLimited
    {
        private String handle = null;

        Gs1DataBarLimited(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4f, (byte)0x41, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarLimited.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarLimited.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4f, (byte)0x41);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1DataBarLimited.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1DataBarLimited.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Telepen with the pair 0x49, 0x40.
     */
    public class Telepen
    {
        private String handle = null;

        Telepen(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x49, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Telepen.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Telepen.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x49, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Telepen.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Telepen.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Holds two switches under the first byte 0x56: the plain enable at 0x56, 0x40 and the
     * composite C switch at 0x56, 0x41. This class does not link the two, so setting one never
     * writes the other.
     */
    public class Gs1Composite
    {
        private String handle = null;

        Gs1Composite(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x56, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1Composite.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1Composite.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x56, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1Composite.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1Composite.isEnabled: " + ex.getMessage());
            }
        }

        /**
         * Example: gs1Composite.setGs1CompositeCEnabled(true) calls setBooleanParam(handle, 0x56,
         * 0x41, true). Callers wanting both switches on must call both setters, in either order,
         * because neither calls the other.
         */
        public void setGs1CompositeCEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x56, (byte)0x41, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1Composite.setEnableGS1CompositeC:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1Composite.setEnableGS1CompositeC: " + ex.getMessage());
            }
        }

        /**
         * Reads the 0x56, 0x41 setting through its own FormHelper call, separate from isEnabled.
         */
        public boolean isGs1CompositeCEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x56, (byte)0x41);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Gs1Composite.isEnableGS1CompositeC:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Gs1Composite.isEnableGS1CompositeC: " + ex.getMessage());
            }
        }
    }

    /**
     * Groups the EAN and UPC switches under the first byte 0x4b, with no plain setEnabled. The
     * second bytes are 0x43 for EAN-13, 0x42 for EAN-8, 0x40 for UPC-A, 0x41 for UPC-E, 0x4c for
     * UPC-E1, 0x60 for the GTIN getter, 0x45 for the two-digit add-on and 0x46 for the five-digit
     * add-on. Each method touches exactly one of these pairs.
     */
    public class EanUpc
    {
        private String handle = null;

        EanUpc(String handle)
        {
            this.handle = handle;
        }

        /**
         * Example: eanUpc.setEan13Enabled(true) calls setBooleanParam(handle, 0x4b, 0x43, true).
         * The EAN-8, UPC and add-on settings are left as they were.
         */
        public void setEan13Enabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x43, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setEnableEan13:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setEnableEan13: " + ex.getMessage());
            }
        }

        public boolean isEan13Enabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x43);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isEnableEan13:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isEnableEan13: " + ex.getMessage());
            }
        }

        /**
         * Writes the 0x4b, 0x42 setting only. Turning off EAN-8 does not turn off EAN-13; each
         * variant must be set separately.
         */
        public void setEan8Enabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x42, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setEnableEan8:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setEnableEan8: " + ex.getMessage());
            }
        }

        public boolean isEan8Enabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x42);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isEnableEan8:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isEnableEan8: " + ex.getMessage());
            }
        }

        /**
         * Writes the 0x4b, 0x40 setting. This is the same second byte that other classes use for
         * their plain enable, but under 0x4b it belongs to UPC-A alone.
         */
        public void setUpcAEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setEnableUPCA:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setEnableUPCA: " + ex.getMessage());
            }
        }

        public boolean isUpcAEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isEnableUPCA:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isEnableUPCA: " + ex.getMessage());
            }
        }

        /**
         * Writes the 0x4b, 0x41 setting, which isUpcEEnabled reads back. UPC-E1 is kept under a
         * separate pair, 0x4b, 0x4c.
         */
        public void setUpcEEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x41, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setEnableUPCE:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setEnableUPCE: " + ex.getMessage());
            }
        }

        public boolean isUpcEEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x41);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isEnableUPCE:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isEnableUPCE: " + ex.getMessage());
            }
        }

        /**
         * Example: eanUpc.setUpcE1Enabled(false) calls setBooleanParam(handle, 0x4b, 0x4c, false).
         * The UPC-E switch at 0x4b, 0x41 is a different setting and keeps its value.
         */
        public void setUpcE1Enabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x4c, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setEnableUPCE1:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setEnableUPCE1: " + ex.getMessage());
            }
        }

        public boolean isUpcE1Enabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x4c);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isEnableUPCE1:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isEnableUPCE1: " + ex.getMessage());
            }
        }

        /**
         * Reads the 0x4b, 0x60 setting. No method in this class writes that pair, so this class
         * can only report its value, not change it.
         */
        public boolean isGtinCompliant()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x60);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isGtinCompliant:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isGtinCompliant: " + ex.getMessage());
            }
        }

        /**
         * Writes the 0x4b, 0x45 setting and affects the two-digit add-on only; the five-digit
         * add-on is stored under 0x4b, 0x46.
         */
        public void setAddOn2DigitsActive(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x4b, (byte)0x45, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.setAddOn2DigitsActive:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.setAddOn2DigitsActive: " + ex.getMessage());
            }
        }

        public boolean isAddOn2DigitsActive()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x45);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isAddOn2DigitsActive:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isAddOn2DigitsActive: " + ex.getMessage());
            }
        }

        /**
         * Reads the 0x4b, 0x46 setting. As with isGtinCompliant, no method in this class writes
         * this pair.
         */
        public boolean isAddOn5DigitsActive()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x4b, (byte)0x46);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on EanUpc.isAddOn5DigitsActive:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on EanUpc.isAddOn5DigitsActive: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches this symbology with the pair 0x34, 0x40. It is one of a block of classes whose
     * first bytes run from 0x30 to 0x3a and whose second byte is 0x40.
     */
    public class AustralianPost
    {
        private String handle = null;

        AustralianPost(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x34, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on AustralianPost.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on AustralianPost.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x34, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on AustralianPost.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on AustralianPost.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Aztec with the pair 0x53, 0x40.
     */
    public class Aztec
    {
        private String handle = null;

        Aztec(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x53, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Aztec.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Aztec.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x53, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Aztec.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Aztec.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * These fields are assigned once in the constructor and never reassigned, so a caller holding
     * eanUpc or aztec keeps the same helper for the life of the settings object.
     */
    public final Gs1DataBarOmniDirectional gs1DataBarOmniDirectional;
    public final Gs1DataBarExpanded gs1DataBarExpanded;
    public final Gs1DataBarLimited gs1DataBarLimited;
    public final Telepen telepen;
    public final Gs1Composite gs1Composite;
    public final EanUpc eanUpc;
    public final AustralianPost australianPost;
    public final Aztec aztec;

    /**
     * Switches BPO with the pair 0x32, 0x40.
     */
    public class Bpo
    {
        private String handle = null;

        Bpo(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                // Example: bpo.setEnabled(true) calls setBooleanParam(handle, 0x32, 0x40, true).
                // The same handle string is used by every sibling helper, because the constructor
                // passed it to each.
                FormHelper.setBooleanParam(handle, (byte)0x32, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Bpo.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Bpo.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x32, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Bpo.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Bpo.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Canada Post with the pair 0x33, 0x40.
     */
    public class CanadaPost
    {
        private String handle = null;

        CanadaPost(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x33, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CanadaPost.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CanadaPost.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x33, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on CanadaPost.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on CanadaPost.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Dutch Post with the pair 0x36, 0x40. Its getter wraps failures with the same -10
     * and -11 codes as the rest of the file.
     */
    public class DutchPost
    {
        private String handle = null;

        DutchPost(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x36, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on DutchPost.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on DutchPost.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x36, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on DutchPost.setUserDefinedSymbologyId:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on DutchPost.setUserDefinedSymbologyId: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Infomail with the pair 0x39, 0x40.
     */
    public class Infomail
    {
        private String handle = null;

        Infomail(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x39, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Infomail.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Infomail.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x39, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Infomail.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Infomail.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Intelligent Mail with the pair 0x3a, 0x40, the highest first byte in this block of
     * classes.
     */
    public class IntelligentMail
    {
        private String handle = null;

        IntelligentMail(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x3a, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on IntelligentMail.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on IntelligentMail.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x3a, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on IntelligentMail.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on IntelligentMail.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Japan Post with the pair 0x35, 0x40.
     */
    public class JapanPost
    {
        private String handle = null;

        JapanPost(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x35, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on JapanPost.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on JapanPost.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x35, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on JapanPost.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on JapanPost.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Planet with the pair 0x31, 0x40.
     */
    public class Planet
    {
        private String handle = null;

        Planet(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x31, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Planet.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Planet.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x31, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Planet.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Planet.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Postnet with the pair 0x30, 0x40, the lowest first byte in this block. Planet at
     * 0x31 is a separate setting, so enabling one does not enable the other here.
     */
    public class Postnet
    {
        private String handle = null;

        Postnet(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x30, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Postnet.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Postnet.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x30, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Postnet.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Postnet.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Sweden Post with the pair 0x37, 0x40.
     */
    public class SwedenPost
    {
        private String handle = null;

        SwedenPost(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x37, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on SwedenPost.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on SwedenPost.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x37, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on SwedenPost.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on SwedenPost.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches TLC39 with the pair 0x4e, 0x40. This class follows the same forwarding and
     * exception pattern as the untagged classes around it.
     */
    public class Tlc39
    {
        private String handle = null;

        Tlc39(String handle)
        {
            this.handle = handle;
        }
        
        /**
         * Enables or disables reading of the TLC39 symbology.
         *
         * @param enabled true to enable TLC39
         */
        public void setEnabled(boolean enabled)
        {
            try {
                // Example: tlc39.setEnabled(false) calls setBooleanParam(handle, 0x4e, 0x40,
                // false). Failures surface as SymbologyException -10 for RemoteException or -11
                // for JSONException.
                FormHelper.setBooleanParam(handle, (byte)0x4e, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Tlc39.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Tlc39.setEnable: " + ex.getMessage());
            }
        }

        /**
         * Checks whether reading of the TLC39 symbology is enabled.
         *
         * @return  <b>true</b> if TLC39 is enabled
         */
        public boolean isEnabled()
        {
            try {
                // Reads the 0x4e, 0x40 setting again on each call. The result is not stored, so it
                // reflects whatever FormHelper reports at that moment.
                return FormHelper.getBooleanParam(handle, (byte)0x4e, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on Tlc39.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on Tlc39.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * Switches Han Xin with the pair 0x5a, 0x40, the highest first byte used in this file.
     */
    public class HanXin
    {
        private String handle = null;

        HanXin(String handle)
        {
            this.handle = handle;
        }

        public void setEnabled(boolean enabled)
        {
            try {
                FormHelper.setBooleanParam(handle, (byte)0x5a, (byte)0x40, enabled);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on HanXin.setEnable:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on HanXin.setEnable: " + ex.getMessage());
            }
        }

        public boolean isEnabled()
        {
            try {
                return FormHelper.getBooleanParam(handle, (byte)0x5a, (byte)0x40);
            } catch(RemoteException ex) {
                throw new SymbologyException(-10, "Failed on HanXin.isEnabled:" + ex.getMessage());
            } catch (JSONException ex) {
                throw new SymbologyException(-11, "Failed on HanXin.isEnabled: " + ex.getMessage());
            }
        }
    }

    /**
     * The last group of helper references. Together with the earlier groups, each nested class has
     * exactly one field, and each field is assigned exactly once in the constructor.
     */
    public final Bpo bpo;
    public final CanadaPost canadaPost;
    public final DutchPost dutchPost;
    public final Infomail infomail;
    public final IntelligentMail intelligentMail;
    public final JapanPost japanPost;
    public final Planet planet;
    public final Postnet postnet;
    public final SwedenPost swedenPost;
    public final Tlc39 tlc39;
    public final HanXin hanXin;

}
