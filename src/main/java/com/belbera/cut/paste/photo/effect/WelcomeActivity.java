/*
 * Start screen that lets the user take a photo or pick one from the gallery, then hands it to
 * PhotoCutActivity as a file path. A button click asks for permissions through Dexter, refreshes
 * tempImageFile with prepareTempFile, and starts the camera (request code 2) or the picker
 * (request code 1) for a result. onActivityResult then copies a picked image into tempImageFile,
 * or takes the path the camera was told to write to, and passes that path on. Pressing back shows
 * an exit dialog and an interstitial ad.
 */
package com.belbera.cut.paste.photo.effect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class WelcomeActivity extends Activity implements OnClickListener
{
    /**
     * Output location handed to the camera; it is reset before each capture so a value from an
     * earlier attempt is not reused.
     */
    Uri imageUri = null;
    
    /**
     * Static, so every instance shares the one temp image path that both the camera and gallery
     * results are read from.
     */
    static File tempImageFile;
    
    Intent pickIntent;
    
    /**
     * Created in onCreate, which starts loading an interstitial so one may be ready when back is
     * pressed.
     */
    private InterstitialAdManager adManager;
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_welcome );
        // Gives tempImageFile a path before any button is pressed.
        prepareTempFile();

        adManager = new InterstitialAdManager(this);
        AdView adView = (AdView) findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );

        findViewById( R.id.btn_camera ).setOnClickListener( this );
        findViewById( R.id.btn_gallery ).setOnClickListener( this );
    }

    /**
     * Makes sure the app's temp folder exists and points tempImageFile at img_temp.jpg there when
     * external storage is mounted, or at the same name in private app storage otherwise. It runs
     * again before each capture or pick, so a change in storage state between clicks is picked up.
     */
    final void prepareTempFile()
    {
        String path = Environment.getExternalStorageDirectory().toString();
        File dir = new File( path + "/" + getString( R.string.app_name ) + "/temp" );
        dir.mkdirs();

        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
        {
            tempImageFile = new File( path + "/" + getString( R.string.app_name ) + "/temp/", "img_temp.jpg" );
        }
        else
        {
            tempImageFile = new File( getFilesDir(), "img_temp.jpg" );
        }
        try
        {
            // createNewFile leaves an existing file untouched; any failure is ignored, and the
            // FileOutputStream written later creates the file itself.
            tempImageFile.createNewFile();
        }
        catch ( Exception e )
        {
            // ignored
        }
    }

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {

            case R.id.btn_camera:
                PackageManager pm = getPackageManager();
                if ( pm.hasSystemFeature( PackageManager.FEATURE_CAMERA ) )
                {
					// Ignores the click while Dexter is already handling a request, so a second
					// request is not started during one in progress.
					if(!Dexter.isRequestOngoing())
					{
						// Camera and storage read must both be granted. A denial that is not
						// permanent does nothing here, so the user can simply tap again.
						Dexter.checkPermissions( new MultiplePermissionsListener() {
							@Override
							public void onPermissionsChecked(MultiplePermissionsReport permissions) {
								if ( permissions.areAllPermissionsGranted() )
								{
									prepareTempFile();
									Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
									try
									{
										
										// With storage mounted, the camera writes straight into
										// tempImageFile. Otherwise it gets the internal content
										// provider's URI, while onActivityResult still passes on
										// tempImageFile's path.
										imageUri = null;
										if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
										{
											imageUri = Uri.fromFile( tempImageFile );
										}
										else
										{
											imageUri = InternalStorageContentProvider.CONTENT_URI;
										}
										cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
										cameraIntent.putExtra( "return-data", true );
										// Request code 2 sends the result to the camera branch of
										// onActivityResult.
										startActivityForResult( cameraIntent, 2 );
									}
									catch ( ActivityNotFoundException e )
									{
										// Did not find the camera
									}
								}
								else if ( permissions.isAnyPermissionPermanentlyDenied() )
								{
									// Builds one "- NAME" line per denied permission with the
									// android.permission. prefix stripped, for example
									// android.permission.CAMERA becomes "- CAMERA", for the dialog
									// from Utils.showDeniedPermissions.
									List<PermissionDeniedResponse> deniedPermissions = permissions.getDeniedPermissionResponses();
									StringBuilder builder = new StringBuilder();
									for ( int i = 0; i < deniedPermissions.size(); i++ )
									{
										builder.append( "- " );
										String permission = deniedPermissions.get( i ).getPermissionName();
										String clean = null;
										if ( permission.contains( "android.permission." ) )
										{
											clean = permission.replace( "android.permission.", "" );
										}
										builder.append( clean );
										builder.append( "\n" );
									}
									Utils.showDeniedPermissions( WelcomeActivity.this, builder );
								}
							}

							@Override
							public void onPermissionRationaleShouldBeShown(List<PermissionRequest> rationales, PermissionToken requestHandler) {
									// Goes straight on to the system prompt without showing an
									// explanation first.
									requestHandler.continuePermissionRequest();
							}
						},
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE);
                	}                
                }
                else
                {
                    Toast.makeText( this, "No Camera Hardware available in your device!", Toast.LENGTH_SHORT ).show();
                }

                break;

            case R.id.btn_gallery:
				if(! Dexter.isRequestOngoing())
				{
					Dexter.checkPermission( new PermissionListener() 
					{
						@Override
						public void onPermissionDenied(PermissionDeniedResponse permission) 
						{
							// Any denial, permanent or not, shows the dialog here, unlike the
							// camera path; the line is built the same way, without a trailing
							// newline.
							StringBuilder builder = new StringBuilder();
							builder.append( "- " );
							String permissionName = permission.getPermissionName();
							String clean = null;
							if ( permissionName.contains( "android.permission." ) )
							{
								clean = permissionName.replace( "android.permission.", "" );
							}
							builder.append( clean );
							Utils.showDeniedPermissions( WelcomeActivity.this, builder );
						}

						@Override
						public void onPermissionGranted(PermissionGrantedResponse response) 
						{
							// Refreshes the temp file target before the picker opens, because the
							// picked image is copied into it.
							prepareTempFile();
							pickIntent = new Intent( Intent.ACTION_PICK );
							pickIntent.setType( "image/*" );
							// Request code 1 sends the result to the copy branch of
							// onActivityResult.
							startActivityForResult( pickIntent, 1 );
						}

						@Override
						public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken requestHandler) 
						{
							requestHandler.continuePermissionRequest();
						};
					}, 
					Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                
                break;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Cancelled or failed results are ignored, leaving the user on this screen.
        if ( resultCode == Activity.RESULT_OK )
        {
            switch ( requestCode )
            {
                // Copies the picked content URI into tempImageFile, so PhotoCutActivity always
                // receives a file path. On any exception, including a null data intent, the user
                // stays on this screen and is told so.
                case 1:
                    try
                    {                    
                        InputStream inputStream = getContentResolver().openInputStream( data.getData() );
                        FileOutputStream fileOutputStream = null;
                        try
                        {
                            fileOutputStream = new FileOutputStream( tempImageFile );
                            copyStream( inputStream, fileOutputStream );
                        }
                        finally
                        {
                            if ( fileOutputStream != null ) fileOutputStream.close();
                            inputStream.close();
                        }
                        Intent intent = new Intent( this, PhotoCutActivity.class );
                        intent.putExtra( "mImageUri", tempImageFile.getPath() );
                        startActivity( intent );
                    }
                    catch ( Exception e )
                    {
                        Toast.makeText( this, "Unable to open this photo!", Toast.LENGTH_SHORT ).show();
                    }

                    break;
                // The camera was asked to write to tempImageFile's location, so nothing is read
                // from the data intent here.
                case 2:
                    Intent i = new Intent( this, PhotoCutActivity.class );
                    i.putExtra( "mImageUri", tempImageFile.getPath() );
                    startActivity( i );
                    break;
            }
            super.onActivityResult( requestCode, resultCode, data );
        }
    }
    
    /**
     * Copies input to output in 1024-byte chunks until read returns -1 at end of stream. Neither
     * stream is closed here, so the caller must close both.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException
        {
            byte[] buffer = new byte[1024]; // Adjust if you want
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // Back and outside touches cannot dismiss this dialog; only its two buttons close it.
        final Dialog dialog = new Dialog(this,R.style.alert_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit_confirm);
        dialog.setCancelable(false);

        dialog.findViewById(R.id.btn_exit_yes).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });
        dialog.findViewById(R.id.btn_exit_no).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.cancel();
                
            }
        });

        dialog.show();
        // The interstitial is shown alongside the exit dialog if it has loaded, and another ad is
        // requested either way.
        adManager.showAd();
    }
    
}
