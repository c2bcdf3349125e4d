// Stand-in for the phone's media store (the system provider behind MediaStore), which Robolectric does not run.
package anfitrion;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Galería del teléfono: cada insert es una fila nueva con su archivo en la carpeta de imágenes de la app. */
public class AlmacenDeMedios extends ContentProvider {

    private final List<File> archivos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * La escritura va directo al archivo: el ParcelFileDescriptor de ContentResolver.openOutputStream no se deja
     * cerrar en la JVM 17 sin --add-opens.
     */
    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        File archivo = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imagen" + (archivos.size() + 1) + ".jpg");
        archivos.add(archivo);
        Uri nueva = ContentUris.withAppendedId(uri, archivos.size());
        shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(nueva, () -> {
            try {
                return new FileOutputStream(archivo);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return nueva;
    }

    /** Una fila con el _ID y la ruta del archivo (columna DATA). */
    @Override
    public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
        cursor.addRow(new Object[]{ContentUris.parseId(uri), archivo(uri).getAbsolutePath()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String seleccion, String[] argumentos) {
        return archivo(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    private File archivo(Uri uri) {
        return archivos.get((int) ContentUris.parseId(uri) - 1);
    }
}
