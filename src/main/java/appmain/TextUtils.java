/*
 * Holds stateless string helpers: a multi-delimiter tokenizer, short text forms of AWT geometry
 * values, and an overlapping substring counter.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class TextUtils
{
    /**
     * Variant of {@link String#split(String)} that supports multiple delimeters and
     * skips empty tokens.
     * 
     * @param text The text to split.
     * @param trimWhitespace If true, whitespace characters also act as delimiters.
     * @param delimiters The legal delimiters.
     * 
     * @return A list of tokens.
     */
    public static List split( String text, boolean trimWhitespace, char... delimiters )
    {
        List list = new LinkedList();
        StringBuilder curVal = new StringBuilder();
        for( int i = 0; i < text.length(); ++i )
        {
            char thisChar = text.charAt( i );
            // Whitespace counts as a delimiter only when trimWhitespace is set; otherwise it stays
            // inside tokens.
            boolean isDelim = trimWhitespace && Character.isWhitespace( thisChar );
            if( !isDelim )
            {
                for( char d : delimiters )
                {
                    if( thisChar == d )
                    {
                        isDelim = true;
                        break;
                    }
                }
            }

            if( isDelim )
            {
                // Consecutive delimiters yield no empty token, so split("a,,b ", true, ',') gives
                // ["a", "b"].
                if( !curVal.isEmpty() )
                {
                    // we have a legitimate val. 
                    list.add( curVal.toString() );
                    // The builder is cleared so it can be reused for the next token.
                    curVal.delete( 0, curVal.length() );
                }
            }
            else
            {
                curVal.append( thisChar );
            }
        }
        // This flushes a final token that is not followed by a delimiter.
        if( !curVal.isEmpty() )
        {
            // last token. 
            list.add( curVal.toString() );
        }
        return list;
    }

    /**
     * For example, a 0,0 to 10x5 rectangle gives "(x:0.0, y:0.0, w:10.0, h:5.0)".
     */
    public static String describeRectangle( Rectangle2D bnds )
    {
        return "(x:" + bnds.getX()
               + ", y:" + bnds.getY()
               + ", w:" + bnds.getWidth()
               + ", h:" + bnds.getHeight()
               + ")";
    }

    public static String describePoint2D( Point2D pnt )
    {
        return "(" + pnt.getX()
               + "," + pnt.getY()
               + ")";
    }

    public static String describePoint( Point pnt )
    {
        return "(" + pnt.x
               + "," + pnt.y
               + ")";
    }

    public static String describeDimension( Dimension dim )
    {
        return "(" + dim.width
               + "x" + dim.height
               + ")";
    }

    /**
     * Counts matches, including overlapping ones: "aaa" with key "aa" gives 2.
     */
    public static int countOccurrences( String s, String key )
    {
        int count = 0;
        int idx = 0;
        int idxNew;
        // The idx bound stops the loop for an empty key, where indexOf returns idx itself; "ab"
        // with "" gives 3.
        while( idx <= s.length() && ( idxNew = s.indexOf( key, idx ) ) != -1 )
        {
            ++count;
            // Resuming one past the match start, rather than after it, is what lets overlapping
            // matches count.
            idx = idxNew + 1;
        }
        return count;
    }
}
