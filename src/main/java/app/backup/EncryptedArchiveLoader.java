/*
 * Restores the bill database from an archive: load skips a fixed header, gunzips the rest,
 * decrypts it with AES/CBC under key, and streams the resulting XML through a SAX parser into a
 * handler tree that writes rows as it goes. version chooses which handler tree is used. key and
 * version must both be set before load. Every failure that load catches becomes a return of -1,
 * and success returns 0.
 */
package app.backup;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.data.BillDatabase;

public class EncryptedArchiveLoader extends DataBackup {
    /**
     * Must hold an AES key of 16, 24 or 32 bytes before load; otherwise init throws
     * InvalidKeyException and load returns -1.
     */
    public byte[] key;
    public byte[] iv;

    public String name = null;
    /**
     * Must be non-null before load, because it is compared as a string to choose the handler tree.
     */
    public String version = null;

    public EncryptedArchiveLoader(Context ctx, File file) {
        super(ctx, file);
    }

    /**
     * Blocks until the whole stream is parsed. Any SAX or configuration error becomes an
     * IOException with the fixed message "xml error" and no cause attached, so the handler's own
     * exception text does not reach the caller.
     */
    public final void parseXml(DefaultHandler handler, InputStream xmlStream) throws IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handlers match on the local name, which only a namespace-aware parser reports
            // (Android's parser is one by default, the JDK's is not).
            factory.setNamespaceAware(true);
            SAXParser sp = factory.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // External entities resolve to empty content instead of being fetched
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xr.setContentHandler(handler);
            xr.parse((new InputSource(xmlStream)));
        } catch (SAXException e) {
            throw new IOException("xml error");
        } catch (ParserConfigurationException e2) {
            throw new IOException("xml error");
        }
    }


    /**
     * Scans at most limit bytes from start, stops at the first zero byte, and decodes with the
     * platform default charset. For example, bytes A, B, 0, C with start 0 and limit 4 give "AB".
     * With no zero in range, all limit bytes are decoded, so start plus limit must stay within the
     * array.
     */
    public final String readCString(byte[] bytes, int start, int limit) {
        int pos = 0;
        while (pos < limit && bytes[start+pos] != 0) {
            pos++;
        }
        return new String(bytes, start, pos);
    }


    public int load() {
        try {
            FileInputStream fs = new FileInputStream(file);
            // the compressed payload starts after a 512-byte block
            fs.skip(512);

            // Decompression wraps the raw file and decryption wraps decompression, so the file
            // holds gzip data whose content is the ciphertext.
            GZIPInputStream gis = new GZIPInputStream(fs);

            Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));

            // Decryption happens lazily as the parser reads, so rows may already be written when a
            // later failure stops the parse.
            CipherInputStream cipherInputStream = new CipherInputStream(gis, decryptCipher);

            // Each load writes through a new BillDatabase instance that is shared by the whole
            // handler tree.
            BillDatabase db = new BillDatabase(context);

            // This is a character-by-character string comparison. Version "1.5" sorts before "2.0"
            // and selects MyCarsHandler, while "2.0" or "2.1" selects BackupRestoreHandler. "10.0"
            // also sorts before "2.0", because '1' is less than '2'.
            if ("2.0".compareTo(version) > 0)
                parseXml(new MyCarsHandler(context, db), cipherInputStream);
            else
                parseXml(new BackupRestoreHandler(context, db), cipherInputStream);

            cipherInputStream.close();
            gis.close();
            fs.close();
            // Reached only after the whole archive has been parsed.
            return 0;
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.getMessage();
        } catch (NoSuchPaddingException e) {
            e.getMessage();
        } catch (InvalidAlgorithmParameterException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } catch (InvalidKeyException e) {
            e.getMessage();
        }
        return -1;
    }
}
