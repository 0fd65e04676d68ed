package com.milerel.kclientlibv50;

import java.io.UnsupportedEncodingException;

/**
 * Decoding for the MIME "quoted-printable" encoding.
 */
public class QuotedPrintable
{
  private static byte TAB                  = 0x09;
  private static byte LF                   = 0x0A;
  private static byte CR                   = 0x0D;

  /**
   * Decodes in place and returns the decoded length. Each step writes at most one byte per byte
   * read, so the write index never passes the read index.
   */
  public static int decodeInPlace(byte[] buf, boolean decodeUnderscoreToSpace)
  {
    //  _ -> SPACE
    //  =XX -> 2 digit hex to the represented character
    //  other chars appear as is

    int caret = 0;
    int len = buf.length;

    for( int cursor = 0; cursor < len; cursor++ )
    {
      if( buf[cursor] == 0x3d )
      { // ascii equal sign
        // An '=' in the last two bytes has no room for an escape, so the '=' is dropped and the
        // bytes after it are copied as usual.
        if( len - cursor <= 2 )
          continue;

        // This line ends with an '='  (soft line break)
        if( buf[cursor+1] == CR && buf[cursor+2] == LF )
        {
          cursor += 2;
          continue;
        }

        if( isHexDigit(buf[cursor+1]) && isHexDigit(buf[cursor+2]) )
        {
          // Example: "=3D" gives 16*3 + 13 = 61.
          buf[caret++] = (byte)(16*hexValue(buf[cursor+1]) + hexValue(buf[cursor+2]));
          cursor += 2;
        }
        else
        if( buf[cursor] >= 0x20 && buf[cursor] <= 0x7f || buf[cursor] == TAB || buf[cursor] == CR || buf[cursor] == LF )
          buf[caret++] = buf[cursor];
      }
      else
      if( decodeUnderscoreToSpace && buf[cursor] == 0x5f )
          buf[caret++] = 0x20;
      else
      {
        buf[caret++] = buf[cursor];
      }
    }

    return caret;
  }


  public static String decodeToString(byte buf[], String charset, boolean decodeUnderscoreToSpace)
  {
    int len = decodeInPlace(buf,decodeUnderscoreToSpace);

    try
    {
      // If the named charset is unsupported, the platform default charset is used instead.
      return new String(buf,0,len,charset);
    }
    catch(UnsupportedEncodingException uee)
    {
    }

    // can't decode preferred charset. try something that won't fail...

    return new String(buf,0,len);
  }


  private static byte hexValue(byte b)
  {
    return (byte)Character.digit(CUtil.ByteToChar(b), 16);
  }

  private static boolean isHexDigit(byte b)
  {
    // Only uppercase hex digits count, so "=3d" is not treated as an escape.
    return b >= '0' && b <= '9' || b >= 'A' && b <= 'F';
  }
}
