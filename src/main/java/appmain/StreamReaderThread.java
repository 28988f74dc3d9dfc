/*
 * Thread that reads an input stream line by line until end of stream and stores the text, trimmed,
 * in output for the caller to read after join. Lines are rejoined with the platform line
 * separator.
 */
package appmain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

class StreamReaderThread extends Thread
{
    InputStream input;
    /**
     * Stays null until run finishes, and also stays null when reading fails with an IOException.
     */
    String      output;

    StreamReaderThread(InputStream input ) {
        this.input = input;
    }

    @Override
    public void run() {
        try (StringWriter stringWriter = new StringWriter())
        {
            try (PrintWriter writer = new PrintWriter( stringWriter );
                 InputStreamReader reader = new InputStreamReader( input ))
            {
                BufferedReader bufferedReader = new BufferedReader( reader );
                String line;
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        writer.println( line );
                    }
                }
                catch( IOException e ) {
                    // A "Stream closed" error ends reading quietly, with its message appended to
                    // the captured text; any other IOException is logged and leaves output null.
                    if( e.getMessage() != null && e.getMessage().contains( "Stream closed" ) ) {
                        writer.println( e.getMessage() );
                    }
                    else {
                        throw e;
                    }
                }
            }
            this.output = stringWriter.toString().trim();
        }
        catch( IOException ex ) {
            Log.error( ex );
        }
    }
}
