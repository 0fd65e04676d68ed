/*
 * Persists barcode decoder options for each symbology and mirrors each one into a native decoder
 * through SharedDecoder, with one nested class per symbology. Each option lives in the preference
 * store reached through Settings under a CDSDK_SYM_ key and is paired with a fixed numeric
 * property id. Booleans are stored as 1 or 0, and enum options as an ordinal or, for polarity, as
 * -1, 0 or 1. Getters read the store with a default and convert the number back; most setters
 * write the store first and then push the same number to the decoder at once, and syncToDevice
 * replays stored values to the decoder. The reset routines write a fixed set of defaults through
 * the setters, and the nested classes keep no instance fields, so all state lives in the store and
 * the decoder.
 */
package com.quasavex.symbology;

import android.content.Context;
import android.util.Log;
import com.quasavex.decoder.SharedDecoder;
import com.quasavex.util.Settings;

public final class SymbologySettings {
    /**
     * Public and non-final, so any caller can reassign it. The constructors of the five 2-of-5
     * settings classes read it, while their getChecksum and reset methods work from the stored
     * value and fixed constants instead.
     */
    public static ChecksumMode defaultChecksum = ChecksumMode.Checksum_Disabled;

    /**
     * Saved and sent by ordinal, so the constant order is part of the stored format: Disabled is
     * 0, Enabled1Digit 1 and Enabled2Digit 2, matching the cases in Code11Settings.getChecksum.
     * Moving a constant would change what existing stored values mean.
     */
    public static enum Code11Checksum {
        Code11PropertiesChecksum_Disabled, Code11PropertiesChecksum_Enabled1Digit, Code11PropertiesChecksum_Enabled2Digit
    }

    /**
     * Checksum mode shared by the HongKong, IATA, Matrix, NEC and Straight 2-of-5 classes. Each
     * stores and sends its ordinal (Disabled 0, Enabled 1, EnabledStripCheckCharacter 2), so these
     * constants must keep their order.
     */
    public static enum ChecksumMode {
        Checksum_Disabled, Checksum_Enabled, Checksum_EnabledStripCheckCharacter
    }

    /**
     * Not stored by ordinal: Aztec.toValue and getPolarity translate it to -1, 0 or 1. Reordering
     * these constants therefore leaves stored values intact, but a new constant would need both
     * mappings extended.
     */
    public static enum AztecPolarity {
        AztecPropertiesPolarity_DarkOnLight, AztecPropertiesPolarity_LightOnDark, AztecPropertiesPolarity_Either
    }

    /**
     * Ordinal order matters here: Codabar.setChecksum stores value.ordinal(), and getChecksum
     * decodes 0, 1 and 2 back to these constants in declaration order.
     */
    public static enum CodabarChecksum {
        CodabarPropertiesChecksum_Disabled, CodabarPropertiesChecksum_Enabled, CodabarPropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Same ordinal contract as the Codabar checksum; it is read back by Code39Settings.getChecksum
     * and sent to decoder property 200.
     */
    public static enum Code39Checksum {
        Code39PropertiesChecksum_Disabled, Code39PropertiesChecksum_Enabled, Code39PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Translated by DataMatrix.toValue to -1, 0 or 1 for both storage and the decoder, so
     * declaration order does not affect stored values.
     */
    public static enum DataMatrixPolarity {
        DataMatrixPropertiesPolarity_DarkOnLight, DataMatrixPropertiesPolarity_LightOnDark, DataMatrixPropertiesPolarity_Either
    }

    /**
     * Stored through DotCode.toValue as -1 for light-on-dark, 0 for either and 1 for
     * dark-on-light.
     */
    public static enum DotCodePolarity {
        DotCodePropertiesPolarity_DarkOnLight, DotCodePropertiesPolarity_LightOnDark, DotCodePropertiesPolarity_Either
    }

    /**
     * Mapped through GoCode.toValue onto the same -1, 0, 1 scale used for property 212.
     */
    public static enum GoCodePolarity {
        GoCodePropertiesPolarity_DarkOnLight, GoCodePropertiesPolarity_LightOnDark, GoCodePropertiesPolarity_Either
    }

    /**
     * GridMatrix.getPolarity turns any stored number other than -1 or 1 into Either.
     */
    public static enum GridMatrixPolarity {
        GridMatrixPropertiesPolarity_DarkOnLight, GridMatrixPropertiesPolarity_LightOnDark, GridMatrixPropertiesPolarity_Either
    }

    /**
     * Stored and sent to property 201 as its ordinal, 0 to 2 in declaration order, so the
     * constants must not be reordered.
     */
    public static enum Interleaved2Of5Checksum {
        Interleaved2of5PropertiesChecksum_Disabled, Interleaved2of5PropertiesChecksum_Enabled,
        Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * Four modes stored by ordinal, 0 to 3. MsiPlesseySettings.getChecksum maps 3 to
     * EnabledMod10_10's successor EnabledMod11_10, and any value past 3 back to Disabled.
     */
    public static enum MsiPlesseyChecksum {
        MSIPlesseyPropertiesChecksum_Disabled, MSIPlesseyPropertiesChecksum_EnabledMod10,
        MSIPlesseyPropertiesChecksum_EnabledMod10_10, MSIPlesseyPropertiesChecksum_EnabledMod11_10
    }

    /**
     * Stored by QrSettings.setMirror under the CDSDK_SYM_QR_Mirror key as -1, 0 or 1, not under
     * the key named Polarity.
     */
    public static enum QrPolarity {
        QRPropertiesPolarity_DarkOnLight, QRPropertiesPolarity_LightOnDark, QRPropertiesPolarity_Either
    }

    /**
     * Aztec options: the enable flag goes to decoder property 103, mirror decoding to 219 and
     * polarity to 211. The setters and syncToDevice use the same ids.
     */
    public static class Aztec {
        public Aztec() {
            AztecPolarity polarity = AztecPolarity.AztecPropertiesPolarity_Either;
        }

        /**
         * Shared by setPolarity and syncToDevice, so both use one scale: LightOnDark gives -1,
         * Either 0 and DarkOnLight 1. A null argument makes the enum switch throw
         * NullPointerException.
         */
        private int toValue(AztecPolarity polarity) {
            switch (polarity) {
            case AztecPropertiesPolarity_LightOnDark:
                return -1;
            case AztecPropertiesPolarity_Either:
                return 0;
            case AztecPropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Inverse of toValue. A missing key reads 0 and yields Either, and an out-of-range stored
         * number such as 5 also yields Either, which syncToDevice then sends as 0.
         */
        public AztecPolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Aztec_Polarity", 0)) {
            case -1:
                return AztecPolarity.AztecPropertiesPolarity_LightOnDark;
            case 0:
                return AztecPolarity.AztecPropertiesPolarity_Either;
            case 1:
                return AztecPolarity.AztecPropertiesPolarity_DarkOnLight;
            default:
                return AztecPolarity.AztecPropertiesPolarity_Either;
            }
        }

        /**
         * Only a stored 1 counts as enabled. A missing key reads as 0, so a fresh store reports
         * Aztec as disabled even though reset would enable it.
         */
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Aztec_Enable", 0) == 1;
        }

        public boolean isMirrorDecoding(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Aztec_MirrorDecoding", 0) == 1;
        }

        /**
         * Pushes the three stored values in a fixed order without writing the store. Booleans go
         * through setNativeBool, while the setters send the same property ids as 0 or 1 through
         * setNativeInt.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(103, isEnabled(context));
            SharedDecoder.setNativeBool(219, isMirrorDecoding(context));
            SharedDecoder.setNativeInt(211, toValue(getPolarity(context)));
        }

        /**
         * Applies the defaults through the setters, so each one reaches both the store and the
         * decoder: enabled, mirror decoding on and polarity Either (stored as 0).
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setMirrorDecoding(context, true);
            setPolarity(context, AztecPolarity.AztecPropertiesPolarity_Either);
        }

        /**
         * The store is written before the decoder call, so the preference holds the requested
         * value even if the native call throws afterwards.
         */
        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Aztec_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(103, enable ? 1 : 0);
        }

        /**
         * Writes 1 or 0 under the mirror key and sends the same number to property 219, which
         * syncToDevice also drives from isMirrorDecoding.
         */
        public void setMirrorDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Aztec_MirrorDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(219, enable ? 1 : 0);
        }

        /**
         * toValue runs twice on the same argument, so the stored and sent numbers match;
         * DarkOnLight, for example, is stored and sent as 1.
         */
        public void setPolarity(Context context, AztecPolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_Aztec_Polarity", toValue(polarity));
            SharedDecoder.setNativeInt(211, toValue(polarity));
        }
    }

    /**
     * A single on/off option, stored under its Enable key and pushed to decoder property 157;
     * disable is shorthand for setEnabled(false).
     */
    public static class AustraliaPostSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_AustraliaPost_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(157, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_AustraliaPost_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(157, enable ? 1 : 0);
        }
    }

    /**
     * BC412 options: enable goes to property 165 and reverse decoding to 271. syncToDevice
     * forwards both stored flags exactly as read.
     */
    public static class Bc412Settings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_BC412_Enable", 0) == 1;
        }

        /**
         * A missing key reads as 0, so reverse decoding reports false until a setter stores 1.
         */
        public boolean isReverseDecoding(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_BC412_ReverseDecoding", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(165, isEnabled(context));
            SharedDecoder.setNativeBool(271, isReverseDecoding(context));
        }

        /**
         * Leaves both flags at 0 in the store and in the decoder; the enable step does this
         * whatever argument it is given.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setReverseDecoding(context, false);
        }

        // BC412 is always stored and sent as disabled, whatever is requested.
        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_BC412_Enable", 0);
            SharedDecoder.setNativeInt(165, 0);
        }

        /**
         * Unlike setEnabled, this passes the requested flag through as 1 or 0 to both the store
         * and property 271.
         */
        public void setReverseDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_BC412_ReverseDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(271, enable ? 1 : 0);
        }
    }

    /**
     * Canada Post on/off option, kept under CDSDK_SYM_CanadaPost_Enable and sent to property 164;
     * disable delegates to setEnabled(false).
     */
    public static class CanadaPostSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_CanadaPost_Enable", 0) == 1;
        }

        /**
         * Sends the stored flag; a store that never had the key sends false.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(164, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_CanadaPost_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(164, enable ? 1 : 0);
        }
    }

    /**
     * Code 11 options: enable goes to property 140, strip-checksum to 249 and the checksum mode to
     * 239. The mode is stored and sent as a Code11Checksum ordinal.
     */
    public static class Code11Settings {
        public Code11Settings() {
            Code11Checksum checksum = Code11Checksum.Code11PropertiesChecksum_Disabled;
        }

        /**
         * Decodes the stored ordinal: 1 yields Enabled1Digit and 2 yields Enabled2Digit. A missing
         * key or any other number, such as 9, falls back to Disabled, which syncToDevice then
         * sends as 0.
         */
        public Code11Checksum getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Code11_Checksum", 0)) {
            case 0:
                return Code11Checksum.Code11PropertiesChecksum_Disabled;
            case 1:
                return Code11Checksum.Code11PropertiesChecksum_Enabled1Digit;
            case 2:
                return Code11Checksum.Code11PropertiesChecksum_Enabled2Digit;
            default:
                return Code11Checksum.Code11PropertiesChecksum_Disabled;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code11_Enable", 0) == 1;
        }

        /**
         * Independent of the checksum mode: this flag is stored and sent on its own property, and
         * reset clears both.
         */
        public boolean isStripChecksum(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code11_StripChecksum", 0) == 1;
        }

        /**
         * Reads all three values from the store and sends them in order. A stored checksum number
         * that getChecksum does not recognise is sent as 0, not as the raw stored number.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(140, isEnabled(context));
            SharedDecoder.setNativeBool(249, isStripChecksum(context));
            SharedDecoder.setNativeInt(239, getChecksum(context).ordinal());
        }

        /**
         * Stores and sends value.ordinal(), so Enabled2Digit becomes 2 in both places. A null
         * value throws NullPointerException before anything is written.
         */
        public void setChecksum(Context context, Code11Checksum value) {
            Settings.putInt(context, "CDSDK_SYM_Code11_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(239, value.ordinal());
        }

        /**
         * Returns Code 11 to off, with no stripping and checksum Disabled (ordinal 0), writing
         * each value through its setter.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setStripChecksum(context, false);
            setChecksum(context, Code11Checksum.Code11PropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code11_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(140, enable ? 1 : 0);
        }

        public void setStripChecksum(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code11_StripChecksum", enable ? 1 : 0);
            SharedDecoder.setNativeInt(249, enable ? 1 : 0);
        }
    }

    /**
     * Code 128 options: enable goes to property 110 and minimum length to 502.
     */
    public static class Code128Settings {
        /**
         * A missing key reads as 1, the same value that reset writes.
         */
        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code128_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code128_Enable", 0) == 1;
        }

        /**
         * Sends the stored flag and the stored minimum length exactly as read, with no range
         * check.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(110, isEnabled(context));
            SharedDecoder.setNativeInt(502, getMinimumLength(context));
        }

        public void reset(Context context) {
            setEnabled(context, true);
            setMinimumLength(context, 1);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code128_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(110, enable ? 1 : 0);
        }

        /**
         * The length is stored and sent unchanged, with no bounds applied, so 0 or a negative
         * number goes through as given.
         */
        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_Code128_MinimumLength", value);
            SharedDecoder.setNativeInt(502, value);
        }
    }

    /**
     * Code 32 on/off option, stored under CDSDK_SYM_Code32_Enable and sent to property 141.
     */
    public static class Code32Settings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code32_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(141, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        /**
         * Stores 1 or 0 first, then sends the same number to property 141.
         */
        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code32_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(141, enable ? 1 : 0);
        }
    }

    /**
     * Code 39 options use decoder properties 111 (enable), 203 (full ASCII), 261 (start/stop
     * handling), 500 (minimum length) and 200 (checksum ordinal).
     */
    public static class Code39Settings {
        public Code39Settings() {
            Code39Checksum checksum = Code39Checksum.Code39PropertiesChecksum_Disabled;
        }

        /**
         * Stored 0, 1 and 2 map to Disabled, Enabled and EnabledStripCheckCharacter. Anything
         * else, including a missing key, reads as Disabled.
         */
        public Code39Checksum getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Code39_Checksum", 0)) {
            case 0:
                return Code39Checksum.Code39PropertiesChecksum_Disabled;
            case 1:
                return Code39Checksum.Code39PropertiesChecksum_Enabled;
            case 2:
                return Code39Checksum.Code39PropertiesChecksum_EnabledStripCheckCharacter;
            default:
                return Code39Checksum.Code39PropertiesChecksum_Disabled;
            }
        }

        /**
         * Defaults to 1 when the key is missing, matching reset.
         */
        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code39_MinimumLength", 1);
        }

        public boolean isFullAscii(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code39_FullASCII", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code39_Enable", 0) == 1;
        }

        /**
         * Unlike the other Code 39 flags, a missing key here reads as 1, so start/stop stripping
         * reports true on a fresh store.
         */
        public boolean isStripStartStopChar(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code39_StripStartStopChar", 1) == 1;
        }

        /**
         * Reads and pushes all five values; the start/stop flag is inverted before sending.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(111, isEnabled(context));
            SharedDecoder.setNativeBool(203, isFullAscii(context));
            // Property 261 takes the opposite of the strip flag: stripping on sends 0 and
            // stripping off sends 1. setStripStartStopChar uses the same inversion, so both paths
            // give the decoder the same number.
            int i = !isStripStartStopChar(context) ? 1 : 0;
            SharedDecoder.setNativeInt(261, i);
            SharedDecoder.setNativeInt(500, getMinimumLength(context));
            SharedDecoder.setNativeInt(200, getChecksum(context).ordinal());
        }

        public void setFullAscii(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code39_FullASCII", enable ? 1 : 0);
            SharedDecoder.setNativeInt(203, enable ? 1 : 0);
        }

        /**
         * Stores and sends the ordinal, so EnabledStripCheckCharacter reaches property 200 as 2.
         */
        public void setChecksum(Context context, Code39Checksum value) {
            Settings.putInt(context, "CDSDK_SYM_Code39_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(200, value.ordinal());
        }

        /**
         * Sets enabled, minimum length 1, full ASCII off, stripping on (so 0 goes to property 261)
         * and checksum Disabled, each through its setter.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setMinimumLength(context, 1);
            setFullAscii(context, false);
            setStripStartStopChar(context, true);
            setChecksum(context, Code39Checksum.Code39PropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code39_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(111, enable ? 1 : 0);
        }

        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_Code39_MinimumLength", value);
            SharedDecoder.setNativeInt(500, value);
        }

        /**
         * The stored value keeps the caller's sense (1 means strip), while the decoder gets the
         * inverse. Changing one mapping without the other would make the stored flag and property
         * 261 disagree.
         */
        public void setStripStartStopChar(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code39_StripStartStopChar", enable ? 1 : 0);
            // For example, enable true stores 1 and sends 0, and enable false stores 0 and sends
            // 1.
            int i = !enable ? 1 : 0;
            SharedDecoder.setNativeInt(261, i);
        }
    }

    /**
     * Code 49 on/off option on decoder property 149, with disable as shorthand for
     * setEnabled(false).
     */
    public static class Code49Settings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code49_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(149, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code49_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(149, enable ? 1 : 0);
        }
    }

    /**
     * Code 93 options: enable goes to property 112 and minimum length to 503. The length defaults
     * to 1 when unset.
     */
    public static class Code93Settings {
        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code93_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Code93_Enable", 0) == 1;
        }

        /**
         * Pushes the stored flag and length without checking the length's range.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(112, isEnabled(context));
            SharedDecoder.setNativeInt(503, getMinimumLength(context));
        }

        /**
         * Enables Code 93 and writes length 1, to both the store and the decoder.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setMinimumLength(context, 1);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Code93_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(112, enable ? 1 : 0);
        }

        /**
         * The length is stored and sent as given; for example, 3 becomes 3 under the key and on
         * property 503.
         */
        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_Code93_MinimumLength", value);
            SharedDecoder.setNativeInt(503, value);
        }
    }

    /**
     * CodaBlock on/off option on decoder property 151; disable calls setEnabled(false).
     */
    public static class CodaBlockSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_CodaBlock_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(151, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_CodaBlock_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(151, enable ? 1 : 0);
        }
    }

    /**
     * Codabar options: enable goes to 114, start/stop stripping to 260, minimum length to 501 and
     * the checksum ordinal to 202.
     */
    public static class Codabar {
        public Codabar() {
            CodabarChecksum checksum = CodabarChecksum.CodabarPropertiesChecksum_Disabled;
        }

        public CodabarChecksum getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Codabar_Checksum", 0)) {
            case 0:
                return CodabarChecksum.CodabarPropertiesChecksum_Disabled;
            case 1:
                return CodabarChecksum.CodabarPropertiesChecksum_Enabled;
            case 2:
                return CodabarChecksum.CodabarPropertiesChecksum_EnabledStripCheckCharacter;
            default:
                return CodabarChecksum.CodabarPropertiesChecksum_Disabled;
            }
        }

        /**
         * Defaults to 4, not 1 as for most other lengths, and reset writes 4 too. The key is
         * spelled MinimunLength here and in setMinimumLength; both must keep the same spelling, or
         * the getter falls back to 4.
         */
        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Codabar_MinimunLength", 4);
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Codabar_Enable", 0) == 1;
        }

        /**
         * Not inverted: unlike Code 39, a true flag is sent to property 260 as 1. A missing key
         * reads as false here.
         */
        public boolean isStripStartStopChar(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Codabar_StripStartStopChar", 0) == 1;
        }

        /**
         * Sends enable, stripping, minimum length and the checksum ordinal from the store, in that
         * order.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(114, isEnabled(context));
            SharedDecoder.setNativeBool(260, isStripStartStopChar(context));
            SharedDecoder.setNativeInt(501, getMinimumLength(context));
            SharedDecoder.setNativeInt(202, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, CodabarChecksum value) {
            Settings.putInt(context, "CDSDK_SYM_Codabar_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(202, value.ordinal());
        }

        /**
         * Sets enabled, length 4, no start/stop stripping and checksum Disabled, written through
         * the setters so the decoder receives each value.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setMinimumLength(context, 4);
            setStripStartStopChar(context, false);
            setChecksum(context, CodabarChecksum.CodabarPropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Codabar_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(114, enable ? 1 : 0);
        }

        /**
         * Writes under the MinimunLength key that getMinimumLength reads, and sends the same value
         * to property 501.
         */
        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_Codabar_MinimunLength", value);
            SharedDecoder.setNativeInt(501, value);
        }

        public void setStripStartStopChar(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Codabar_StripStartStopChar", enable ? 1 : 0);
            SharedDecoder.setNativeInt(260, enable ? 1 : 0);
        }
    }

    /**
     * Composite code component switches A, B and C, on decoder properties 107, 108 and 109. Each
     * setter pushes its value immediately, and the getters only read the store.
     */
    public static class CompositeCodeSettings {
        public boolean isComponentAEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", 0) == 1;
        }

        public boolean isComponentBEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", 0) == 1;
        }

        public boolean isComponentCEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", 0) == 1;
        }

        /**
         * Writes 1 or 0 under the ComponentAEnable key and sends it to 107; components B and C
         * follow the same pattern on 108 and 109.
         */
        public void setComponentAEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_CompositeCode_ComponentAEnable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(107, enable ? 1 : 0);
        }

        public void setComponentBEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_CompositeCode_ComponentBEnable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(108, enable ? 1 : 0);
        }

        public void setComponentCEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_CompositeCode_ComponentCEnable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(109, enable ? 1 : 0);
        }
    }

    /**
     * Data Matrix options: enable goes to 101, mirror to 217, rectangular decoding to 225 and
     * polarity to 209 as -1, 0 or 1.
     */
    public static class DataMatrix {
        public DataMatrix() {
            DataMatrixPolarity polarity = DataMatrixPolarity.DataMatrixPropertiesPolarity_Either;
        }

        /**
         * Maps LightOnDark to -1, Either to 0 and DarkOnLight to 1; used both when storing and
         * when sending.
         */
        private int toValue(DataMatrixPolarity polarity) {
            switch (polarity) {

            case DataMatrixPropertiesPolarity_LightOnDark:
                return -1;
            case DataMatrixPropertiesPolarity_Either:
                return 0;
            case DataMatrixPropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * A missing key reads 0 and yields Either. Stored -1 yields LightOnDark, 1 yields
         * DarkOnLight and anything else yields Either.
         */
        public DataMatrixPolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_DataMatrix_Polarity", 0)) {
            case -1:
                return DataMatrixPolarity.DataMatrixPropertiesPolarity_LightOnDark;
            case 0:
                return DataMatrixPolarity.DataMatrixPropertiesPolarity_Either;
            case 1:
                return DataMatrixPolarity.DataMatrixPropertiesPolarity_DarkOnLight;
            default:
                return DataMatrixPolarity.DataMatrixPropertiesPolarity_Either;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DataMatrix_Enable", 0) == 1;
        }

        public boolean isRectDecoding(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DataMatrix_RectDecoding", 0) == 1;
        }

        public boolean isMirror(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DataMatrix_Mirror", 0) == 1;
        }

        /**
         * Pushes the three flags and then the polarity. The polarity is converted back through
         * toValue, so an unrecognised stored number is sent as 0.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(101, isEnabled(context));
            SharedDecoder.setNativeBool(217, isMirror(context));
            SharedDecoder.setNativeBool(225, isRectDecoding(context));
            SharedDecoder.setNativeInt(209, toValue(getPolarity(context)));
        }

        /**
         * Turns everything on: enabled, mirror, rectangular decoding, and polarity Either. A fresh
         * store that has not been reset reads all three flags as false instead.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setMirror(context, true);
            setRectDecoding(context, true);
            setPolarity(context, DataMatrixPolarity.DataMatrixPropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DataMatrix_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(101, enable ? 1 : 0);
        }

        public void setRectDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DataMatrix_RectDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(225, enable ? 1 : 0);
        }

        public void setMirror(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DataMatrix_Mirror", enable ? 1 : 0);
            SharedDecoder.setNativeInt(217, enable ? 1 : 0);
        }

        /**
         * Stores and sends toValue(polarity); LightOnDark, for example, becomes -1 under the
         * Polarity key and on property 209.
         */
        public void setPolarity(Context context, DataMatrixPolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_DataMatrix_Polarity", toValue(polarity));
            SharedDecoder.setNativeInt(209, toValue(polarity));
        }
    }

    /**
     * DotCode options: enable goes to 133, mirror decoding to 223 and polarity to 215.
     */
    public static class DotCode {
        /**
         * Translates polarity to -1, 0 or 1 for the store and for property 215; a null argument
         * throws from the switch.
         */
        private int toValue(DotCodePolarity polarity) {
            switch (polarity) {

            case DotCodePropertiesPolarity_LightOnDark:
                return -1;
            case DotCodePropertiesPolarity_Either:
                return 0;
            case DotCodePropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Stored -1, 0 and 1 map back to the three constants; any other value, or no value, gives
         * Either.
         */
        public DotCodePolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_DotCode_Polarity", 0)) {
            case -1:
                return DotCodePolarity.DotCodePropertiesPolarity_LightOnDark;
            case 0:
                return DotCodePolarity.DotCodePropertiesPolarity_Either;
            case 1:
                return DotCodePolarity.DotCodePropertiesPolarity_DarkOnLight;
            default:
                return DotCodePolarity.DotCodePropertiesPolarity_Either;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DotCode_Enable", 0) == 1;
        }

        public boolean isMirrorDecoding(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DotCode_MirrorDecoding", 0) == 1;
        }

        /**
         * Reads enable, mirror and polarity from the store and pushes them in that order.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(133, isEnabled(context));
            SharedDecoder.setNativeBool(223, isMirrorDecoding(context));
            SharedDecoder.setNativeInt(215, toValue(getPolarity(context)));
        }

        /**
         * Leaves DotCode disabled but turns mirror decoding on and sets polarity to Either, so
         * re-enabling later keeps those two settings.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setMirrorDecoding(context, true);
            setPolarity(context, DotCodePolarity.DotCodePropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DotCode_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(133, enable ? 1 : 0);
        }

        public void setMirrorDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DotCode_MirrorDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(223, enable ? 1 : 0);
        }

        public void setPolarity(Context context, DotCodePolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_DotCode_Polarity", toValue(polarity));
            SharedDecoder.setNativeInt(215, toValue(polarity));
        }
    }

    /**
     * Dutch Post on/off option on decoder property 158; disable calls setEnabled(false).
     */
    public static class DutchPostSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_DutchPost_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(158, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_DutchPost_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(158, enable ? 1 : 0);
        }
    }

    /**
     * GS1 DataBar variants, each a separate flag: omni/truncated on 119, stacked on 120, limited
     * on 121, expanded on 122 and expanded stacked on 123. Each setter pushes its own property
     * immediately.
     */
    public static class Gs1DataBar14Settings {
        /**
         * True as soon as one of the five stored flags is 1. The || chain stops reading the store
         * at the first true, in the order omni/truncated, limited, stacked, expanded, expanded
         * stacked. All five missing or 0 gives false.
         */
        public boolean isAnyEnabled(Context context) {
            return isOmniTruncatedEnabled(context) || isLimitedEnabled(context) || isStackedEnabled(context) || isExpandedEnabled(context)
                    || isExpandedStackEnabled(context);
        }

        public boolean isExpandedEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", 0) == 1;
        }

        public boolean isExpandedStackEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", 0) == 1;
        }

        public boolean isLimitedEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", 0) == 1;
        }

        public boolean isOmniTruncatedEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", 0) == 1;
        }

        public boolean isStackedEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", 0) == 1;
        }

        /**
         * Writes the same flag to all five variants one setter at a time, so the store and the
         * decoder each receive five separate updates.
         */
        public void setAllEnabled(Context context, boolean enable) {
            setOmniTruncatedEnabled(context, enable);
            setLimitedEnabled(context, enable);
            setStackedEnabled(context, enable);
            setExpandedEnabled(context, enable);
            setExpandedStackEnabled(context, enable);
        }

        /**
         * Stores the expanded flag and sends it to 122; isAnyEnabled picks it up on its next read.
         */
        public void setExpandedEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(122, enable ? 1 : 0);
        }

        public void setExpandedStackEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GS1DataBar14_ExpandedStackDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(123, enable ? 1 : 0);
        }

        public void setLimitedEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GS1DataBar14_LimitedDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(121, enable ? 1 : 0);
        }

        public void setOmniTruncatedEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GS1DataBar14_OmniTruncatedDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(119, enable ? 1 : 0);
        }

        public void setStackedEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GS1DataBar14_StackedDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(120, enable ? 1 : 0);
        }
    }

    /**
     * EAN-13 options: enable on 117, check-digit stripping on 258, 2-digit and 5-digit supplements
     * on 280 and 284, a space before the supplement on 288 and supplement required on 292.
     */
    public static class Ean13 {
        public boolean isSupplementAddSpace(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_SupplementAddSpace", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_Enable", 0) == 1;
        }

        public boolean isSupplementRequired(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_StripCheckDigit", 0) == 1;
        }

        public boolean isSupplement2Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplement5Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN13_Supplement5Digit", 0) == 1;
        }

        /**
         * Pushes all six stored flags; each missing key is sent as false.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(117, isEnabled(context));
            SharedDecoder.setNativeBool(258, isStripCheckDigit(context));
            SharedDecoder.setNativeBool(280, isSupplement2Digit(context));
            SharedDecoder.setNativeBool(284, isSupplement5Digit(context));
            SharedDecoder.setNativeBool(288, isSupplementAddSpace(context));
            SharedDecoder.setNativeBool(292, isSupplementRequired(context));
        }

        public void setSupplementAddSpace(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_SupplementAddSpace", enable ? 1 : 0);
            SharedDecoder.setNativeInt(288, enable ? 1 : 0);
        }

        /**
         * Turns EAN-13 off and clears every supplement and stripping flag, writing each through
         * its setter so the decoder receives six updates.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setStripCheckDigit(context, false);
            setSupplement2Digit(context, false);
            setSupplement5Digit(context, false);
            setSupplementAddSpace(context, false);
            setSupplementRequired(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(117, enable ? 1 : 0);
        }

        public void setSupplementRequired(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_SupplementRequired", enable ? 1 : 0);
            SharedDecoder.setNativeInt(292, enable ? 1 : 0);
        }

        public void setStripCheckDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_StripCheckDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(258, enable ? 1 : 0);
        }

        public void setSupplement2Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_Supplement2Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(280, enable ? 1 : 0);
        }

        public void setSupplement5Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN13_Supplement5Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(284, enable ? 1 : 0);
        }
    }

    /**
     * EAN-8 options on properties 118 (enable), 259 (strip check digit), 251 (convert to EAN-13),
     * 281 and 285 (2-digit and 5-digit supplements), 289 (add space) and 293 (supplement
     * required).
     */
    public static class Ean8 {
        public boolean isSupplementAddSpace(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_SupplementAddSpace", 0) == 1;
        }

        public boolean isConvertToEan13(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_ConvertToEAN13", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_Enable", 0) == 1;
        }

        public boolean isSupplementRequired(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_StripCheckDigit", 0) == 1;
        }

        public boolean isSupplement2Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplement5Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_EAN8_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends the seven stored flags in order; any key never written is sent as false.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(118, isEnabled(context));
            SharedDecoder.setNativeBool(259, isStripCheckDigit(context));
            SharedDecoder.setNativeBool(251, isConvertToEan13(context));
            SharedDecoder.setNativeBool(281, isSupplement2Digit(context));
            SharedDecoder.setNativeBool(285, isSupplement5Digit(context));
            SharedDecoder.setNativeBool(289, isSupplementAddSpace(context));
            SharedDecoder.setNativeBool(293, isSupplementRequired(context));
        }

        public void setSupplementAddSpace(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_SupplementAddSpace", enable ? 1 : 0);
            SharedDecoder.setNativeInt(289, enable ? 1 : 0);
        }

        public void setConvertToEan13(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_ConvertToEAN13", enable ? 1 : 0);
            SharedDecoder.setNativeInt(251, enable ? 1 : 0);
        }

        /**
         * Disables EAN-8 and clears all six of its other flags, including EAN-13 conversion.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setStripCheckDigit(context, false);
            setConvertToEan13(context, false);
            setSupplement2Digit(context, false);
            setSupplement5Digit(context, false);
            setSupplementAddSpace(context, false);
            setSupplementRequired(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(118, enable ? 1 : 0);
        }

        public void setSupplementRequired(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_SupplementRequired", enable ? 1 : 0);
            SharedDecoder.setNativeInt(293, enable ? 1 : 0);
        }

        public void setStripCheckDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_StripCheckDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(259, enable ? 1 : 0);
        }

        public void setSupplement2Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_Supplement2Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(281, enable ? 1 : 0);
        }

        public void setSupplement5Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_EAN8_Supplement5Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(285, enable ? 1 : 0);
        }
    }

    /**
     * GoCode options: enable goes to property 100 and polarity to 212; there is no mirror setting.
     */
    public static class GoCode {
        public GoCode() {
            GoCodePolarity polarity = GoCodePolarity.GoCodePropertiesPolarity_Either;
        }

        /**
         * Maps LightOnDark to -1, Either to 0 and DarkOnLight to 1; shared by setPolarity and
         * syncToDevice.
         */
        private int toValue(GoCodePolarity polarity) {
            switch (polarity) {

            case GoCodePropertiesPolarity_LightOnDark:
                return -1;
            case GoCodePropertiesPolarity_Either:
                return 0;
            case GoCodePropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Any stored number other than -1, 0 or 1 reads as Either.
         */
        public GoCodePolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_GoCode_Polarity", 0)) {
            case -1:
                return GoCodePolarity.GoCodePropertiesPolarity_LightOnDark;
            case 0:
                return GoCodePolarity.GoCodePropertiesPolarity_Either;
            case 1:
                return GoCodePolarity.GoCodePropertiesPolarity_DarkOnLight;
            default:
                return GoCodePolarity.GoCodePropertiesPolarity_Either;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GoCode_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(100, isEnabled(context));
            SharedDecoder.setNativeInt(212, toValue(getPolarity(context)));
        }

        /**
         * Disables GoCode and resets polarity to Either, stored and sent as 0.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setPolarity(context, GoCodePolarity.GoCodePropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GoCode_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(100, enable ? 1 : 0);
        }

        public void setPolarity(Context context, GoCodePolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_GoCode_Polarity", toValue(polarity));
            SharedDecoder.setNativeInt(212, toValue(polarity));
        }
    }

    /**
     * Grid Matrix options: enable goes to 130, mirror decoding to 222 and polarity to 214.
     */
    public static class GridMatrix {
        public GridMatrix() {
            GridMatrixPolarity polarity = GridMatrixPolarity.GridMatrixPropertiesPolarity_Either;
        }

        /**
         * Converts polarity to -1, 0 or 1. setPolarity and syncToDevice both use it, so the
         * decoder sees the same scale from either path.
         */
        private int toValue(GridMatrixPolarity polarity) {
            switch (polarity) {

            case GridMatrixPropertiesPolarity_LightOnDark:
                return -1;
            case GridMatrixPropertiesPolarity_Either:
                return 0;
            case GridMatrixPropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        public GridMatrixPolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_GridMatrix_Polarity", 0)) {
            case -1:
                return GridMatrixPolarity.GridMatrixPropertiesPolarity_LightOnDark;
            case 0:
                return GridMatrixPolarity.GridMatrixPropertiesPolarity_Either;
            case 1:
                return GridMatrixPolarity.GridMatrixPropertiesPolarity_DarkOnLight;
            default:
                return GridMatrixPolarity.GridMatrixPropertiesPolarity_Either;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GridMatrix_Enable", 0) == 1;
        }

        public boolean isMirrorDecoding(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", 0) == 1;
        }

        /**
         * Sends the enable flag, the mirror flag and the converted polarity, all read from the
         * store.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(130, isEnabled(context));
            SharedDecoder.setNativeBool(222, isMirrorDecoding(context));
            SharedDecoder.setNativeInt(214, toValue(getPolarity(context)));
        }

        /**
         * Sets disabled, mirror decoding on and polarity Either. The mirror and polarity values
         * are pushed to the decoder even though Grid Matrix is off.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setMirrorDecoding(context, true);
            setPolarity(context, GridMatrixPolarity.GridMatrixPropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GridMatrix_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(130, enable ? 1 : 0);
        }

        public void setMirrorDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_GridMatrix_MirrorDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(222, enable ? 1 : 0);
        }

        public void setPolarity(Context context, GridMatrixPolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_GridMatrix_Polarity", toValue(polarity));
            SharedDecoder.setNativeInt(214, toValue(polarity));
        }
    }

    /**
     * Han Xin on/off option on decoder property 127; disable calls setEnabled(false).
     */
    public static class HanXin {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_HanXin_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(127, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_HanXin_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(127, enable ? 1 : 0);
        }
    }

    /**
     * Hong Kong 2-of-5 options: enable goes to 152 and a ChecksumMode ordinal to 518.
     */
    public static class HongKong2Of5Settings {
        public HongKong2Of5Settings() {
            ChecksumMode checksum = SymbologySettings.defaultChecksum;
        }

        /**
         * Stored 0, 1 and 2 map to Disabled, Enabled and EnabledStripCheckCharacter; other numbers
         * read as Disabled.
         */
        public ChecksumMode getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_HongKong2Of5_Checksum", 0)) {
            case 0:
                return ChecksumMode.Checksum_Disabled;
            case 1:
                return ChecksumMode.Checksum_Enabled;
            case 2:
                return ChecksumMode.Checksum_EnabledStripCheckCharacter;
            default:
                return ChecksumMode.Checksum_Disabled;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_HongKong2Of5_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(152, isEnabled(context));
            SharedDecoder.setNativeInt(518, getChecksum(context).ordinal());
        }

        /**
         * Stores and sends the ordinal; for example, Checksum_Enabled becomes 1.
         */
        public void setChecksum(Context context, ChecksumMode value) {
            Settings.putInt(context, "CDSDK_SYM_HongKong2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(518, value.ordinal());
        }

        /**
         * Sets off with checksum Disabled, both written through the setters.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setChecksum(context, ChecksumMode.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_HongKong2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(152, enable ? 1 : 0);
        }
    }

    /**
     * IATA 2-of-5 options: enable goes to 163, minimum length to 510 and the ChecksumMode ordinal
     * to 515.
     */
    public static class Iata2Of5Settings {
        public Iata2Of5Settings() {
            ChecksumMode checksum = SymbologySettings.defaultChecksum;
        }

        /**
         * A missing key reads 0 and gives Disabled. A stored number outside 0 to 2, such as 5,
         * reads as Checksum_Enabled, and syncToDevice then sends 1.
         */
        public ChecksumMode getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Iata2Of5_Checksum", 0)) {
            case 0:
                return ChecksumMode.Checksum_Disabled;
            case 1:
                return ChecksumMode.Checksum_Enabled;
            case 2:
                return ChecksumMode.Checksum_EnabledStripCheckCharacter;
            default:
                return ChecksumMode.Checksum_Enabled;
            }
        }

        /**
         * The key is spelled MinimunLength, as in setMinimumLength; a missing value reads as 1.
         */
        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Iata2Of5_MinimunLength", 1);
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Iata2Of5_Enable", 0) == 1;
        }

        /**
         * Pushes the stored flag, length and checksum ordinal.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(163, isEnabled(context));
            SharedDecoder.setNativeInt(510, getMinimumLength(context));
            SharedDecoder.setNativeInt(515, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, ChecksumMode value) {
            Settings.putInt(context, "CDSDK_SYM_Iata2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(515, value.ordinal());
        }

        /**
         * Sets off, minimum length 1 and checksum Disabled, each stored and sent.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setMinimumLength(context, 1);
            setChecksum(context, ChecksumMode.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Iata2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(163, enable ? 1 : 0);
        }

        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_Iata2Of5_MinimunLength", value);
            SharedDecoder.setNativeInt(510, value);
        }
    }

    /**
     * Interleaved 2-of-5 options: enable goes to 113, length to 204, reject-partial-decode to 296
     * and the checksum ordinal to 201. The quiet-zone flag has no property of its own and only
     * changes the number sent to 204.
     */
    public static class Interleaved2Of5Settings {
        public Interleaved2Of5Settings() {
            Interleaved2Of5Checksum checksum = Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_Disabled;
        }

        /**
         * Stored 0, 1 and 2 map to the three constants in declaration order; other values give
         * Disabled.
         */
        public Interleaved2Of5Checksum getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Interleaved2Of5_Checksum", 0)) {
            case 0:
                return Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_Disabled;
            case 1:
                return Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_Enabled;
            case 2:
                return Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter;
            default:
                return Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_Disabled;
            }
        }

        /**
         * Defaults to 8 when the key is missing. This is the stored value, not the value sent,
         * which may be one higher.
         */
        public int getLengthPlusQuietZone(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
        }

        /**
         * setLengthPlusQuietZone reads this to decide whether to add 1 to the length it sends.
         */
        public boolean isQuietZone(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Interleaved2Of5_QuietZone", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Interleaved2Of5_Enable", 0) == 1;
        }

        public boolean isRejectPartialDecode(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", 0) == 1;
        }

        /**
         * Goes through setLengthPlusQuietZone rather than sending directly, so syncing also
         * rewrites the stored length. A stored 7 is replaced by 8, and a stored 10 with the quiet
         * zone on is sent as 11.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(113, isEnabled(context));
            setLengthPlusQuietZone(context, getLengthPlusQuietZone(context));
            SharedDecoder.setNativeBool(296, isRejectPartialDecode(context));
            SharedDecoder.setNativeInt(201, getChecksum(context).ordinal());
        }

        /**
         * Only writes the store. Property 204 reflects the change after the next
         * setLengthPlusQuietZone call, for instance from syncToDevice or reset.
         */
        public void setQuietZone(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_QuietZone", enable ? 1 : 0);
        }

        public void setChecksum(Context context, Interleaved2Of5Checksum value) {
            Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(201, value.ordinal());
        }

        /**
         * The quiet-zone flag is cleared before the length is set, so the length step sends 8
         * rather than 9.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setRejectPartialDecode(context, false);
            setQuietZone(context, false);
            setLengthPlusQuietZone(context, 8);
            setChecksum(context, Interleaved2Of5Checksum.Interleaved2of5PropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(113, enable ? 1 : 0);
        }

        // Only even lengths are stored; odd ones fall back to 8. The decoder gets one more when the quiet zone is on.
        public void setLengthPlusQuietZone(Context context, int value) {
            // The even check uses Java's remainder: 10 and -2 pass, while 7 and -3 (remainder -1)
            // take the fallback.
            if (value % 2 == 0) {
                Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", value);
                // The store keeps the even length without the quiet-zone bump; with the quiet zone
                // on, 10 is stored and 11 is sent.
                value += isQuietZone(context) ? 1 : 0;
            } else {
                // The fallback skips the quiet-zone addition, so an odd request sends 8 even when
                // the quiet zone is on.
                value = 8;

                Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8);
            }
            SharedDecoder.setNativeInt(204, value);
        }

        /**
         * Stores and sends 1 or 0 on property 296, the same property syncToDevice drives from
         * isRejectPartialDecode.
         */
        public void setRejectPartialDecode(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", enable ? 1 : 0);
            SharedDecoder.setNativeInt(296, enable ? 1 : 0);
        }
    }

    /**
     * Japan Post on/off option on decoder property 159; disable calls setEnabled(false).
     */
    public static class JapanPostSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_JapanPost_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(159, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_JapanPost_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(159, enable ? 1 : 0);
        }
    }

    /**
     * Korea Post on/off option on decoder property 161; disable calls setEnabled(false).
     */
    public static class KoreaPostSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_KoreaPost_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(161, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_KoreaPost_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(161, enable ? 1 : 0);
        }
    }

    /**
     * Matrix 2-of-5 options: enable goes to 147 and the ChecksumMode ordinal to 516.
     */
    public static class Matrix2Of5Settings {
        public Matrix2Of5Settings() {
            ChecksumMode checksum = SymbologySettings.defaultChecksum;
        }

        /**
         * Unrecognised or missing stored values read as Disabled.
         */
        public ChecksumMode getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Matrix2Of5_Checksum", 0)) {
            case 0:
                return ChecksumMode.Checksum_Disabled;
            case 1:
                return ChecksumMode.Checksum_Enabled;
            case 2:
                return ChecksumMode.Checksum_EnabledStripCheckCharacter;
            default:
                return ChecksumMode.Checksum_Disabled;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Matrix2Of5_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(147, isEnabled(context));
            SharedDecoder.setNativeInt(516, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, ChecksumMode value) {
            Settings.putInt(context, "CDSDK_SYM_Matrix2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(516, value.ordinal());
        }

        /**
         * Sets off with checksum Disabled, stored and pushed.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setChecksum(context, ChecksumMode.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Matrix2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(147, enable ? 1 : 0);
        }
    }

    /**
     * MaxiCode on/off option on property 104; disable calls setEnabled(false).
     */
    public static class MaxiCodeSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MaxiCode_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(104, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_MaxiCode_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(104, enable ? 1 : 0);
        }
    }

    /**
     * MicroPDF417 on/off option on property 106; disable calls setEnabled(false).
     */
    public static class MicroPdf417Settings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MicroPDF417_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(106, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_MicroPDF417_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(106, enable ? 1 : 0);
        }
    }

    /**
     * Micro QR on/off option on property 128. Its shorthand is enable, which calls
     * setEnabled(true).
     */
    public static class MicroQr {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MicroQR_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(128, isEnabled(context));
        }

        public void enable(Context context) {
            setEnabled(context, true);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_MicroQR_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(128, enable ? 1 : 0);
        }
    }

    /**
     * MSI Plessey options: enable goes to 143, strip checksum to 242, minimum length to 511 and
     * the checksum ordinal to 241.
     */
    public static class MsiPlesseySettings {
        public MsiPlesseySettings() {
            MsiPlesseyChecksum checksum = MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled;
        }

        /**
         * Recognises stored values 0 to 3; for example, 2 gives EnabledMod10_10, while 4 or a
         * missing key gives Disabled.
         */
        public MsiPlesseyChecksum getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_MSIPlessey_Checksum", 0)) {
            case 0:
                return MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled;
            case 1:
                return MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10;
            case 2:
                return MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
            case 3:
                return MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
            default:
                return MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled;
            }
        }

        public int getMinimumLength(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MSIPlessey_MinimumLength", 1);
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MSIPlessey_Enable", 0) == 1;
        }

        public boolean isStripChecksum(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_MSIPlessey_StripChecksum", 0) == 1;
        }

        /**
         * Sends the two flags, then the length, then the checksum ordinal, all read from the
         * store.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(143, isEnabled(context));
            SharedDecoder.setNativeBool(242, isStripChecksum(context));
            SharedDecoder.setNativeInt(511, getMinimumLength(context));
            SharedDecoder.setNativeInt(241, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, MsiPlesseyChecksum value) {
            Settings.putInt(context, "CDSDK_SYM_MSIPlessey_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(241, value.ordinal());
        }

        /**
         * Sets off, length 1, no checksum stripping and checksum Disabled.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setMinimumLength(context, 1);
            setStripChecksum(context, false);
            setChecksum(context, MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_MSIPlessey_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(143, enable ? 1 : 0);
        }

        /**
         * The length passes to the store and property 511 without bounds.
         */
        public void setMinimumLength(Context context, int value) {
            Settings.putInt(context, "CDSDK_SYM_MSIPlessey_MinimumLength", value);
            SharedDecoder.setNativeInt(511, value);
        }

        public void setStripChecksum(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_MSIPlessey_StripChecksum", enable ? 1 : 0);
            SharedDecoder.setNativeInt(242, enable ? 1 : 0);
        }
    }

    /**
     * NEC 2-of-5 options: enable goes to 162 and the ChecksumMode ordinal to 517.
     */
    public static class Nec2Of5Settings {
        public Nec2Of5Settings() {
            ChecksumMode checksum = SymbologySettings.defaultChecksum;
        }

        /**
         * Stored values outside 0 to 2 read as Disabled.
         */
        public ChecksumMode getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_NEC2Of5_Checksum", 0)) {
            case 0:
                return ChecksumMode.Checksum_Disabled;
            case 1:
                return ChecksumMode.Checksum_Enabled;
            case 2:
                return ChecksumMode.Checksum_EnabledStripCheckCharacter;
            default:
                return ChecksumMode.Checksum_Disabled;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_NEC2Of5_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(162, isEnabled(context));
            SharedDecoder.setNativeInt(517, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, ChecksumMode value) {
            Settings.putInt(context, "CDSDK_SYM_NEC2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(517, value.ordinal());
        }

        /**
         * Sets off with checksum Disabled.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setChecksum(context, ChecksumMode.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_NEC2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(162, enable ? 1 : 0);
        }
    }

    /**
     * PDF417 on/off option on property 105. Its shorthand is enable, which calls setEnabled(true).
     */
    public static class Pdf417Settings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_PDF417_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(105, isEnabled(context));
        }

        public void enable(Context context) {
            setEnabled(context, true);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_PDF417_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(105, enable ? 1 : 0);
        }
    }

    /**
     * PharmaCode options: bar-count limits on 243 (minimum) and 244 (maximum), value limits on 245
     * and 246, plus enable on 146 and reverse decoding on 247. The four limits are clamped on the
     * way in, bars to 4..16 and values to 15..131070.
     */
    public static class PharmaCodeSettings {
        /**
         * Defaults to 16 when unset, the top of the accepted bar range.
         */
        public int getMaximumBars(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_PharmaCode_MaximumBars", 16);
        }

        /**
         * Defaults to 131070 when unset, the top of the accepted value range.
         */
        public int getMaximumValue(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_PharmaCode_MaximumValue", 131070);
        }

        /**
         * Defaults to 4 when unset, the bottom of the bar range.
         */
        public int getMinimumBars(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_PharmaCode_MinimumBars", 4);
        }

        /**
         * Defaults to 15 when unset, the bottom of the value range.
         */
        public int getMinimumValue(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_PharmaCode_MinimumValue", 15);
        }

        /**
         * Forwards the four stored limits as read, without re-clamping, so a limit placed in the
         * store by other means is not checked here.
         */
        public void syncToDevice(Context context) {
            // false is sent here whatever the store holds under the PharmaCode enable key.
            SharedDecoder.setNativeBool(146, false);
            SharedDecoder.setNativeInt(243, getMinimumBars(context));
            SharedDecoder.setNativeInt(245, getMinimumValue(context));
            SharedDecoder.setNativeInt(244, getMaximumBars(context));
            SharedDecoder.setNativeInt(246, getMaximumValue(context));
            SharedDecoder.setNativeBool(247, false);
        }

        /**
         * Writes the defaults through the setters, so each limit passes its clamp: bars 4 to 16,
         * values 15 to 131070, and reverse decoding false.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setMinimumBars(context, 4);
            setMaximumBars(context, 16);
            setMinimumValue(context, 15);
            setMaximumValue(context, 131070);
            setReverseDecoding(context, false);
        }

        // PharmaCode is always stored and sent as disabled, whatever is requested.
        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_Enable", 0);
            SharedDecoder.setNativeInt(146, 0);
        }

        /**
         * Clamps to 4..16 and logs an error when it changes the value: 2 is stored and sent as 4,
         * 20 as 16, and 10 passes unchanged. Minimum and maximum are clamped separately and are
         * not compared with each other.
         */
        public void setMaximumBars(Context context, int value) {
            if (value < 4) {
                Log.e("Symbologies", "Maximum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");

                value = 4;
            }
            if (value > 16) {
                Log.e("Symbologies", "Maximum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");

                value = 16;
            }
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_MaximumBars", value);
            SharedDecoder.setNativeInt(244, value);
        }

        /**
         * Clamps to 15..131070: 200000 becomes 131070 with an error logged, 10 becomes 15, and 500
         * passes unchanged.
         */
        public void setMaximumValue(Context context, int value) {
            if (value < 15) {
                Log.e("Symbologies", "Maximum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");

                value = 15;
            }
            if (value > 131070) {
                Log.e("Symbologies", "Maximum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");

                value = 131070;
            }
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_MaximumValue", value);
            SharedDecoder.setNativeInt(246, value);
        }

        /**
         * Same 4..16 clamp as setMaximumBars but for property 243; 17 is stored and sent as 16.
         */
        public void setMinimumBars(Context context, int value) {
            if (value < 4) {
                Log.e("Symbologies", "Minimum bars for Pharmacode is not valid. This value must be greater then or equal to 4. The setting has been changed to 4.");

                value = 4;
            }
            if (value > 16) {
                Log.e("Symbologies", "Minimum bars for Pharmacode is not valid. This value must be less then or equal to 16. The setting has been changed to 16.");

                value = 16;
            }
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_MinimumBars", value);
            SharedDecoder.setNativeInt(243, value);
        }

        /**
         * Clamps to 15..131070 before storing and sending to 245; for example, 0 becomes 15.
         */
        public void setMinimumValue(Context context, int value) {
            if (value < 15) {
                Log.e("Symbologies", "Minimum value for Pharmacode is not valid. This value must be greater then or equal to 15. The setting has been changed to 15.");

                value = 15;
            }
            if (value > 131070) {
                Log.e("Symbologies", "Minimum value for Pharmacode is not valid. This value must be less then or equal to 131070. The setting has been changed to 131070.");

                value = 131070;
            }
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_MinimumValue", value);
            SharedDecoder.setNativeInt(245, value);
        }

        public void setReverseDecoding(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_PharmaCode_ReverseDecoding", enable ? 1 : 0);
            SharedDecoder.setNativeInt(247, 0);
        }
    }

    /**
     * Plessey on/off option on property 142; disable calls setEnabled(false).
     */
    public static class PlesseySettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Plessey_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(142, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Plessey_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(142, enable ? 1 : 0);
        }
    }

    /**
     * QR options: enable goes to 102, Model 1 to 129, a boolean inverted-polarity flag to 218 and
     * a three-way QrPolarity to 210. The three-way value lives under the QR_Mirror key and the
     * boolean under the QR_Polarity key.
     */
    public static class QrSettings {
        public QrSettings() {
            QrPolarity polarity = QrPolarity.QRPropertiesPolarity_Either;
        }

        /**
         * Maps QrPolarity to -1, 0 or 1 for the Mirror key and property 210.
         */
        private int toValue(QrPolarity polarity) {
            switch (polarity) {

            case QRPropertiesPolarity_LightOnDark:
                return -1;
            case QRPropertiesPolarity_Either:
                return 0;
            case QRPropertiesPolarity_DarkOnLight:
                return 1;
            default:
                return 0;
            }
        }

        /**
         * Reads the QR_Mirror key written by setMirror: -1 gives LightOnDark, 1 gives DarkOnLight,
         * and everything else gives Either.
         */
        public QrPolarity getPolarity(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_QR_Mirror", 0)) {
            case -1:
                return QrPolarity.QRPropertiesPolarity_LightOnDark;
            case 0:
                return QrPolarity.QRPropertiesPolarity_Either;
            case 1:
                return QrPolarity.QRPropertiesPolarity_DarkOnLight;
            default:
                return QrPolarity.QRPropertiesPolarity_Either;
            }
        }

        /**
         * The enable key is spelled CDSDK_SYM_QR_ENABLE in upper case, and setEnabled writes the
         * same spelling.
         */
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_QR_ENABLE", 0) == 1;
        }

        /**
         * Reads the QR_Polarity key written by setInvertedPolarity; only 1 means true.
         */
        public boolean isInvertedPolarity(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_QR_Polarity", 0) == 1;
        }

        public boolean isModel1(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_QR_Model1", 0) == 1;
        }

        /**
         * Sends enable, Model 1 and the inverted-polarity flag, then the three-way value converted
         * through toValue.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(102, isEnabled(context));
            SharedDecoder.setNativeBool(129, isModel1(context));
            SharedDecoder.setNativeBool(218, isInvertedPolarity(context));
            SharedDecoder.setNativeInt(210, toValue(getPolarity(context)));
        }

        /**
         * Enables QR with Model 1 on, inverted polarity on and the three-way value Either, which
         * is sent to 210 as 0.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setModel1(context, true);
            setInvertedPolarity(context, true);
            setMirror(context, QrPolarity.QRPropertiesPolarity_Either);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_QR_ENABLE", enable ? 1 : 0);
            SharedDecoder.setNativeInt(102, enable ? 1 : 0);
        }

        public void setInvertedPolarity(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_QR_Polarity", enable ? 1 : 0);
            SharedDecoder.setNativeInt(218, enable ? 1 : 0);
        }

        public void setModel1(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_QR_Model1", enable ? 1 : 0);
            SharedDecoder.setNativeInt(129, enable ? 1 : 0);
        }

        /**
         * Stores toValue(polarity) under the Mirror key and sends it to property 210; getPolarity
         * reads it back.
         */
        public void setMirror(Context context, QrPolarity polarity) {
            Settings.putInt(context, "CDSDK_SYM_QR_Mirror", toValue(polarity));
            SharedDecoder.setNativeInt(210, toValue(polarity));
        }
    }

    /**
     * Royal Mail on/off option on property 160; disable calls setEnabled(false).
     */
    public static class RoyalMailSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_RoyalMail_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(160, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_RoyalMail_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(160, enable ? 1 : 0);
        }
    }

    /**
     * Straight 2-of-5 options: enable goes to 148 and the ChecksumMode ordinal to 514.
     */
    public static class Straight2Of5Settings {
        public Straight2Of5Settings() {
            ChecksumMode checksum = SymbologySettings.defaultChecksum;
        }

        /**
         * Unknown stored numbers give Disabled, which syncToDevice sends as 0.
         */
        public ChecksumMode getChecksum(Context context) {
            switch (Settings.getInt(context, "CDSDK_SYM_Straight2Of5_Checksum", 0)) {
            case 0:
                return ChecksumMode.Checksum_Disabled;
            case 1:
                return ChecksumMode.Checksum_Enabled;
            case 2:
                return ChecksumMode.Checksum_EnabledStripCheckCharacter;
            default:
                return ChecksumMode.Checksum_Disabled;
            }
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Straight2Of5_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(148, isEnabled(context));
            SharedDecoder.setNativeInt(514, getChecksum(context).ordinal());
        }

        public void setChecksum(Context context, ChecksumMode value) {
            Settings.putInt(context, "CDSDK_SYM_Straight2Of5_Checksum", value.ordinal());
            SharedDecoder.setNativeInt(514, value.ordinal());
        }

        /**
         * Sets off with checksum Disabled.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setChecksum(context, ChecksumMode.Checksum_Disabled);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Straight2Of5_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(148, enable ? 1 : 0);
        }
    }

    /**
     * Telepen on/off option on property 144; disable calls setEnabled(false).
     */
    public static class Telepen {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Telepen_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(144, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Telepen_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(144, enable ? 1 : 0);
        }
    }

    /**
     * Trioptic options: enable goes to 145 and start/stop handling to 262, sent inverted as in
     * Code 39.
     */
    public static class TriopticSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Trioptic_Enable", 0) == 1;
        }

        /**
         * A missing key reads as 1, so stripping reports true until 0 is stored.
         */
        public boolean isStripStartStopChar(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_Trioptic_StripStartStopChar", 1) == 1;
        }

        /**
         * Property 262 gets the opposite of the stored strip flag, so stripping on sends 0.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(145, isEnabled(context));
            SharedDecoder.setNativeInt(262, !isStripStartStopChar(context) ? 1 : 0);
        }

        /**
         * Sets off with stripping on, which sends 0 to property 262.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setStripStartStopChar(context, true);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Trioptic_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(145, enable ? 1 : 0);
        }

        /**
         * Stores the caller's flag as is but sends its inverse; true stores 1 and sends 0.
         */
        public void setStripStartStopChar(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_Trioptic_StripStartStopChar", enable ? 1 : 0);
            SharedDecoder.setNativeInt(262, !enable ? 1 : 0);
        }
    }

    /**
     * UPC-A options: enable on 115, convert to EAN-13 on 250, strip system number digit on 254,
     * strip check digit on 256, 2-digit and 5-digit supplements on 278 and 282, add space on 286
     * and supplement required on 290.
     */
    public static class Upca {
        public boolean isSupplementAddSpace(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_SupplementAddSpace", 0) == 1;
        }

        public boolean isConvertToEan13(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_ConvertToEAN13", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_Enable", 0) == 1;
        }

        public boolean isSupplementRequired(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_StripCheckDigit", 0) == 1;
        }

        /**
         * The key name includes UPCA twice (StripUPCASysNumberDigit), and setStripSysNumberDigit
         * writes the same key.
         */
        public boolean isStripSysNumberDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", 0) == 1;
        }

        public boolean isSupplement2Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplement5Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCA_Supplement5Digit", 0) == 1;
        }

        /**
         * Pushes all eight stored flags; keys never written go out as false.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(115, isEnabled(context));
            SharedDecoder.setNativeBool(250, isConvertToEan13(context));
            SharedDecoder.setNativeBool(254, isStripSysNumberDigit(context));
            SharedDecoder.setNativeBool(256, isStripCheckDigit(context));
            SharedDecoder.setNativeBool(278, isSupplement2Digit(context));
            SharedDecoder.setNativeBool(282, isSupplement5Digit(context));
            SharedDecoder.setNativeBool(286, isSupplementAddSpace(context));
            SharedDecoder.setNativeBool(290, isSupplementRequired(context));
        }

        public void setSupplementAddSpace(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_SupplementAddSpace", enable ? 1 : 0);
            SharedDecoder.setNativeInt(286, enable ? 1 : 0);
        }

        public void setConvertToEan13(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_ConvertToEAN13", enable ? 1 : 0);
            SharedDecoder.setNativeInt(250, enable ? 1 : 0);
        }

        /**
         * Unlike the EAN-8, EAN-13 and UPC-E resets, this one leaves UPC-A enabled, with every
         * other flag cleared.
         */
        public void reset(Context context) {
            setEnabled(context, true);
            setConvertToEan13(context, false);
            setStripSysNumberDigit(context, false);
            setStripCheckDigit(context, false);
            setSupplement2Digit(context, false);
            setSupplement5Digit(context, false);
            setSupplementAddSpace(context, false);
            setSupplementRequired(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(115, enable ? 1 : 0);
        }

        public void setSupplementRequired(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_SupplementRequired", enable ? 1 : 0);
            SharedDecoder.setNativeInt(290, enable ? 1 : 0);
        }

        public void setStripCheckDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_StripCheckDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(256, enable ? 1 : 0);
        }

        public void setStripSysNumberDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_StripUPCASysNumberDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(254, enable ? 1 : 0);
        }

        public void setSupplement2Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_Supplement2Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(278, enable ? 1 : 0);
        }

        public void setSupplement5Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCA_Supplement5Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(282, enable ? 1 : 0);
        }
    }

    /**
     * UPC-E options: enable on 116, expansion on 207, strip system number digit on 255, strip
     * check digit on 257, supplements on 279 and 283, add space on 287 and supplement required on
     * 291.
     */
    public static class Upce {
        public boolean isSupplementAddSpace(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_SupplementAddSpace", 0) == 1;
        }

        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_Enable", 0) == 1;
        }

        public boolean isExpansion(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_Expansion", 0) == 1;
        }

        public boolean isSupplementRequired(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_SupplementRequired", 0) == 1;
        }

        public boolean isStripCheckDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_StripCheckDigit", 0) == 1;
        }

        /**
         * Reads the StripUPCESysNumberDigit key, the same one setStripSysNumberDigit writes.
         */
        public boolean isStripSysNumberDigit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", 0) == 1;
        }

        public boolean isSupplement2Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_Supplement2Digit", 0) == 1;
        }

        public boolean isSupplement5Digit(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPCE_Supplement5Digit", 0) == 1;
        }

        /**
         * Sends all eight stored flags in the order listed, with unset keys sent as false.
         */
        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(116, isEnabled(context));
            SharedDecoder.setNativeBool(207, isExpansion(context));
            SharedDecoder.setNativeBool(255, isStripSysNumberDigit(context));
            SharedDecoder.setNativeBool(257, isStripCheckDigit(context));
            SharedDecoder.setNativeBool(279, isSupplement2Digit(context));
            SharedDecoder.setNativeBool(283, isSupplement5Digit(context));
            SharedDecoder.setNativeBool(287, isSupplementAddSpace(context));
            SharedDecoder.setNativeBool(291, isSupplementRequired(context));
        }

        public void setSupplementAddSpace(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_SupplementAddSpace", enable ? 1 : 0);
            SharedDecoder.setNativeInt(287, enable ? 1 : 0);
        }

        /**
         * Disables UPC-E and clears expansion, stripping and all supplement flags.
         */
        public void reset(Context context) {
            setEnabled(context, false);
            setExpansion(context, false);
            setStripSysNumberDigit(context, false);
            setStripCheckDigit(context, false);
            setSupplement2Digit(context, false);
            setSupplement5Digit(context, false);
            setSupplementAddSpace(context, false);
            setSupplementRequired(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(116, enable ? 1 : 0);
        }

        public void setExpansion(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_Expansion", enable ? 1 : 0);
            SharedDecoder.setNativeInt(207, enable ? 1 : 0);
        }

        public void setSupplementRequired(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_SupplementRequired", enable ? 1 : 0);
            SharedDecoder.setNativeInt(291, enable ? 1 : 0);
        }

        public void setStripCheckDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_StripCheckDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(257, enable ? 1 : 0);
        }

        public void setStripSysNumberDigit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_StripUPCESysNumberDigit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(255, enable ? 1 : 0);
        }

        public void setSupplement2Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_Supplement2Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(279, enable ? 1 : 0);
        }

        public void setSupplement5Digit(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPCE_Supplement5Digit", enable ? 1 : 0);
            SharedDecoder.setNativeInt(283, enable ? 1 : 0);
        }
    }

    /**
     * UPU on/off option on property 156; disable calls setEnabled(false).
     */
    public static class UpuSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_UPU_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(156, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_UPU_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(156, enable ? 1 : 0);
        }
    }

    /**
     * USPS Intelligent Mail on/off option on property 155; disable calls setEnabled(false).
     */
    public static class UspsIntelligentMailSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_USPSIntelligentMail_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(155, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_USPSIntelligentMail_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(155, enable ? 1 : 0);
        }
    }

    /**
     * USPS Planet on/off option on property 154; disable calls setEnabled(false).
     */
    public static class UspsPlanetSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_USPSPlanet_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(154, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_USPSPlanet_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(154, enable ? 1 : 0);
        }
    }

    /**
     * USPS Postnet on/off option on property 153; disable calls setEnabled(false).
     */
    public static class UspsPostnetSettings {
        public boolean isEnabled(Context context) {
            return Settings.getInt(context, "CDSDK_SYM_USPSPostnet_Enable", 0) == 1;
        }

        public void syncToDevice(Context context) {
            SharedDecoder.setNativeBool(153, isEnabled(context));
        }

        public void disable(Context context) {
            setEnabled(context, false);
        }

        public void setEnabled(Context context, boolean enable) {
            Settings.putInt(context, "CDSDK_SYM_USPSPostnet_Enable", enable ? 1 : 0);
            SharedDecoder.setNativeInt(153, enable ? 1 : 0);
        }
    }
}
