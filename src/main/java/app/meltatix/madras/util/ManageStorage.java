/*
 * Builds and manages paths inside the app's private "Documents", "Pictures" and "Voices"
 * directories, which are obtained through Context.getDir. Book content lives under
 * Documents/<book>, and the "images" and "ExamSample/<term size>" subfolders are resolved by
 * chaining getBookDir, getExamSampleDir and getExamSampleTermDir. The get methods only build File
 * objects. The create, delete and has methods act on disk, and deleteMusicFile also removes the
 * matching record through DatabaseManager.
 */
package app.meltatix.madras.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.meltatix.madras.hozebook.tools.Font;
import app.meltatix.madras.rederbook.database.DatabaseManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ManageStorage {
    private Context context;
    DatabaseManager db;
    /**
     * The context argument is not used. Both the stored context and the database are taken from
     * Font.getContext().
     */
    public ManageStorage(Context context){
        this.context = Font.getContext();
        db = new DatabaseManager(Font.getContext());
    }

    public void createBookDir(String file_name) {
        // getDir creates the base folder if it is missing. mkdir creates only the last path
        // segment, so a nested file_name needs its parent folders to exist already.
        File sdCard = this.context.getDir("Documents",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        if(!dir.exists())
        {
            dir.mkdir();
        }
    }

    /**
     * Creates only Documents/<book>/ExamSample. exam_term_size is ignored, so the per-term folder
     * used by getExamSampleTermDir is not created here, and mkdir does nothing if the book folder
     * itself is absent.
     */
    public void createExamSampleDir(String book_name,String exam_term_size){
        File dir =  getBookDir(book_name);

        File sub_dir = new File(dir.getAbsolutePath(),"ExamSample");
        if(!sub_dir.exists())
        {
            sub_dir.mkdir();
        }
    }

    public void createPictureFile(Bitmap bmap,String file_name) {
        File sdCard = this.context.getDir("Pictures",Context.MODE_PRIVATE);
        // ".jpg" is appended here. getPictureFile, hasPictureFile and deletePictureFile use the
        // name exactly as given, so callers must add the extension themselves.
        File file = new File(sdCard.getAbsolutePath(),file_name+".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // With a null bitmap the stream is still opened and closed, which leaves an empty file
            // at the path.
            if (bmap != null) {
                bmap.compress(Bitmap.CompressFormat.JPEG,90,out);
            }
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public File createAvatarFile(){
        // Only builds the path inside getFilesDir. Nothing is created on disk.
        File file = new File(this.context.getFilesDir(), "avatar.jpg");
        return file;
    }

    /**
     * Resolves to the same location as getBookDir(name), which is Documents/<name>.
     */
    public File getDictionaryDatabase(String name){
        File sdCard = context.getDir("Documents",Context.MODE_PRIVATE);
        File root = new File(sdCard.getAbsolutePath());
        return new File(root,name);
    }

    public File getBookDir(String name){
        File sdCard = context.getDir("Documents",Context.MODE_PRIVATE);
        File root = new File(sdCard.getAbsolutePath());
        return new File(root,name);
    }
    public File getBookFile(String book_name,String file_name){
        File book_dir = getBookDir(book_name);
        return new File(book_dir,file_name);
    }
    public File getBookImagesDir(String book_name){
        File book_dir = getBookDir(book_name);
        return new File(book_dir,"images");
    }
    public File getBookImageFile(String book_name,String image_name){
        File images_dir = getBookImagesDir(book_name);
        return new File(images_dir,image_name);
    }
    public File getExamSampleDir(String book_name){
        File book_dir = getBookDir(book_name);
        return new File(book_dir,"ExamSample");
    }
    public File getExamSampleTermDir(String book_name,String exam_term_size){
        File exam_sample_dir = getExamSampleDir(book_name);
        return new File(exam_sample_dir,exam_term_size);
    }
    public File getExamSampleFile(String book_name,String exam_term_size,String image_name){
        File exam_sample_term_dir = getExamSampleTermDir(book_name,exam_term_size);
        return new File(exam_sample_term_dir,image_name);
    }
    public File getPictureDir(){
        File sdCard = context.getDir("Pictures",Context.MODE_PRIVATE);
        return new File(sdCard.getAbsolutePath());
    }

    public File getPictureFile(String file_name){
        File sdCard = context.getDir("Pictures",Context.MODE_PRIVATE);
        return new File(sdCard.getAbsolutePath(),file_name);
    }

    public File getMusicDir(){
        File sdCard = context.getDir("Voices",Context.MODE_PRIVATE);
        return new File(sdCard.getAbsolutePath());
    }

    public File getMusicFile(String file_name){
        File sdCard = context.getDir("Voices",Context.MODE_PRIVATE);
        return new File(sdCard.getAbsolutePath(),file_name);
    }

    public void deleteInDownloadDirectory(String file_name) {
        File sdCard = context.getDir("Documents",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        deleteDir(dir);
    }

    /**
     * Deletes depth-first, clearing the children before the directory itself, because File.delete
     * cannot remove a directory that still has contents.
     */
    private void deleteDir(File dir) {
        if (dir.isDirectory())
        {
            File[] children = dir.listFiles();
            for (File child : children)
            {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    public void deleteDocumentFile(String file_name) {
        File sdCard = context.getDir("Documents",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        // File.delete removes only a file or an empty directory. A populated book folder needs
        // deleteInDownloadDirectory.
        dir.delete();
    }

    public void deletePictureFile(String file_name) {
        File sdCard = context.getDir("Pictures",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        dir.delete();
    }

    public void deleteMusicFile(String file_name) {
        File sdCard = context.getDir("Voices",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        dir.delete();
        // file_name must be a plain integer id, for example "42" leads to
        // deleteDownloadedSound(42). Any other name throws NumberFormatException after the file is
        // already gone.
        db.deleteDownloadedSound(Integer.parseInt(file_name));
    }

    public boolean hasInDownloadDirectory(String file_name) {
        File sdCard = context.getDir("Documents",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        return dir.exists();
    }
    public boolean hasExamSampleFile(String book_name,String exam_term_size,String image_name) {
        File exam_sample_term_dir = getExamSampleTermDir(book_name,exam_term_size);
        // Checks the same path as getExamSampleFile(book_name, exam_term_size, image_name).
        File file = new File(exam_sample_term_dir.getAbsolutePath(),image_name);
        return file.exists();
    }

    public boolean hasPictureFile(String file_name) {
        File sdCard = context.getDir("Pictures",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        return dir.exists();
    }

    public boolean hasMusicFile(String file_name) {
        File sdCard = context.getDir("Voices",Context.MODE_PRIVATE);
        File dir = new File(sdCard.getAbsolutePath(),file_name);
        return dir.exists();
    }

    /**
     * Returns the entry names in Voices, which are used here as sound ids. The list is empty when
     * listFiles returns null.
     */
    public List<String> listMusicFile() {
        File sdCard = context.getDir("Voices",Context.MODE_PRIVATE);
        File[] files = sdCard.listFiles();
        List<String> ids = new ArrayList<>();
        if (null!=files)
            for (File file:files)
                ids.add(file.getName());
        return ids;
    }
}
