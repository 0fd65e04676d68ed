package com.quasavex.symbology;

// Stand-in for com.quasavex.symbology.BarcodeType of the Cortex decoder SDK (not served): the
// symbology of a result, with the SDK's spellings.
public enum BarcodeType
{
    SymbologyType_Undefined,
    SymbologyType_AustraliaPost, SymbologyType_Aztec, SymbologyType_CanadaPost, SymbologyType_Codabar,
    SymbologyType_CodablockF, SymbologyType_Code11, SymbologyType_Code128, SymbologyType_Code128_CCA,
    SymbologyType_Code128_CCB, SymbologyType_Code128_CCC, SymbologyType_Code32, SymbologyType_Code39,
    SymbologyType_Code49, SymbologyType_Code93, SymbologyType_Codr16k,
    SymbologyType_DataBarExpanded, SymbologyType_DataBarExpanded_CCA, SymbologyType_DataBarExpanded_CCB,
    SymbologyType_DataBarLimited, SymbologyType_DataBarLimited_CCA, SymbologyType_DataBarLimited_CCB,
    SymbologyType_DataBarStacked, SymbologyType_DataBarStacked_CCA, SymbologyType_DataBarStacked_CCB,
    SymbologyType_DataMatrix, SymbologyType_DutchPost, SymbologyType_EAN13, SymbologyType_EAN13_CCA,
    SymbologyType_EAN13_CCB, SymbologyType_EAN8, SymbologyType_EAN8_CCA, SymbologyType_EAN8_CCB,
    SymbologyType_IATA2of5, SymbologyType_Interleaved2of5, SymbologyType_JapanMail, SymbologyType_KoreaPost,
    SymbologyType_MC, SymbologyType_MPDF, SymbologyType_MSIPlessy, SymbologyType_Matrix2of5,
    SymbologyType_PDF417, SymbologyType_Plessy, SymbologyType_QR, SymbologyType_QRMicro,
    SymbologyType_RoyalMail, SymbologyType_Straight2of5, SymbologyType_TLC39, SymbologyType_Telepen,
    SymbologyType_Trioptic, SymbologyType_UPCA, SymbologyType_UPCA_CCA, SymbologyType_UPCA_CCB,
    SymbologyType_UPCE, SymbologyType_UPCE_CCA, SymbologyType_UPCE_CCB, SymbologyType_USPSIntelligentMail,
    SymbologyType_USPSPlanet, SymbologyType_USPSPostnet
}
