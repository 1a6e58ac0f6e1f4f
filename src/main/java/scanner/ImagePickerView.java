/*
 * Builds a compound picker widget by inflating the image_picker layout into this ConstraintLayout,
 * then wiring its image, label and delete button. Clicks on the image and on the button are
 * forwarded to two listener fields that are read at click time. Listeners can therefore be set,
 * replaced or cleared after construction, and a null listener makes the click do nothing.
 */
package scanner;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telrarix.deliveryapp.R;

public class ImagePickerView extends ConstraintLayout {
    public ImageView image;
    public TextView label;
    public FloatingActionButton closeButton;
    public View.OnClickListener imageClickListener, closeButtonClickListener;

    public ImagePickerView(Context context){
        super(context);

        init(context);
    }

    private void init(Context context){
        // Attaching to this means the findViewById calls below search the inflated children; they
        // must come after this call or they return null.
        ViewGroup.inflate(context, R.layout.image_picker, this);

        label = findViewById(R.id.label);
        image = findViewById(R.id.image);
        closeButton = findViewById(R.id.image_delete_button);

        // Shows a placeholder picture over a bordered background until setImage replaces it.
        image.setImageResource(R.drawable.image_picker_bg);
        image.setBackground(
                getResources().getDrawable(R.drawable.image_picker_border_bg)
        );

        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(imageClickListener != null){
                    imageClickListener.onClick(view);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(closeButtonClickListener != null){
                    closeButtonClickListener.onClick(view);
                }
            }
        });
    }

    public void setCloseButton(FloatingActionButton closeButton){
        // Replaces only the stored reference; the forwarding listener set in init stays on the
        // button found there.
        this.closeButton = closeButton;
    }

    public FloatingActionButton getCloseButton(){
        return this.closeButton;
    }

    public void setImageClickListener(OnClickListener listener){
        this.imageClickListener = listener;
    }

    public OnClickListener getImageClickListener(){
        return imageClickListener;
    }

    public void setCloseButtonClickListener(OnClickListener listener){
        this.closeButtonClickListener = listener;
    }

    public OnClickListener getCloseButtonClickListener(){
        return closeButtonClickListener;
    }

    public void setImage(int resId){
        image.setImageResource(resId);
    }

    public void setImage(Uri imageUri){
        // Replaces the placeholder with the content at the given URI.
        image.setImageURI(imageUri);
    }

    public void setLabel(String text){
        label.setText(text);
    }
}
