// Stand-in for the Polyamory library's PolyamoryFormat: written from this project's callers, not the real library.
package lgbt.greenhouse.polyamory.core.api;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import lgbt.greenhouse.polyamory.dfu.api.PolyamoryOps;

/**
 * A text format that reads and writes element trees, comments included.
 */
public interface PolyamoryFormat<F extends PolyamoryFormat<F, O>, O extends PolyamoryOps<F, O>> {

    /** Without a leading dot. */
    String fileExtension();

    PolyamoryElement<?> read(Reader reader) throws IOException;

    void write(Writer writer, PolyamoryElement<?> element) throws IOException;
}
