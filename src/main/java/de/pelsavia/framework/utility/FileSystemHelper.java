package de.pelsavia.framework.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Hilfsmethoden für Dateien im Dateisystem der App.
 */
public class FileSystemHelper extends BasicClass {

    /** Prüft, ob der Dateiname auf die Endung endet. */
    public boolean isFileExtensionMatching(File file, String extension) {
        return file != null && file.getName().endsWith(extension);
    }

    /** Gibt die erste vorhandene Datei zurück, sonst null. */
    public File doesAnyExist(File... files) {
        for (File file : files) {
            if (doesFileExist(file)) {
                return file;
            }
        }
        return null;
    }

    public boolean doesFileExist(File file) {
        return file != null && file.isFile();
    }

    /** Liest die Datei als UTF-8-Text; null, wenn sie nicht lesbar ist. */
    public String readStringFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            getLogger().error("Datei konnte nicht gelesen werden: " + file + " " + e);
            return null;
        }
    }

    /** Schreibt den Stream in die Datei und legt fehlende Ordner an. */
    public boolean writeStringToFile(InputStream in, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (InputStream source = in; OutputStream out = new FileOutputStream(file)) {
            copy(source, out);
            return true;
        } catch (IOException e) {
            getLogger().error("Datei konnte nicht geschrieben werden: " + file + " " + e);
            return false;
        }
    }

    /** Löscht im Ordner der Datei (oder im Ordner selbst) alle Dateien mit der Endung. */
    public void deleteFilesInDirMatchingFileExtension(File fileOrDir, String extension) {
        File dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (isFileExtensionMatching(file, extension) && !file.delete()) {
                getLogger().error("Datei konnte nicht gelöscht werden: " + file);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
