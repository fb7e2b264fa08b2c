/*
 * Edits a local Azienda through a form with an image, family, category and contact fields, and
 * saves it to the local database. The Azienda is either the one passed as the "item" extra or a
 * new one. onCreate fills the form and then requests the family list asynchronously.
 * _onLoadFamilies binds the family picker, each family change requests that family's categories,
 * and _onLoadCategories binds those. The chosen image is kept as a URI string in pic and shown
 * scaled by setImage; save reads the form back into a new Azienda and inserts or updates it by id.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.BaseAct;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.NumberUtils;

import java.util.List;

import org.jdom2.Document;

public class NuovaAziendaAct extends CommonAct {

  /**
   * URI string of the chosen image, or the item's stored image; readAzienda copies it into the
   * saved Azienda.
   */
  protected String pic;
  /**
   * The item being edited; id 0 means a new one. Its id is carried into every copy that save
   * builds.
   */
  protected Azienda azienda;

  protected SearchList<Selectable> macroList;
  protected SearchList<Selectable> cateList;
  protected SearchList<Selectable> subList;
  protected SearchList<Selectable> ppl;

  protected static final int REQUEST_PIC = 1;

  /**
   * Returns the largest power of two that still leaves half of each raw dimension, divided by it,
   * above the requested size; returns 1 when the image is no larger than requested. For example,
   * 2000x1500 with 400x300 requested: the halves are 1000 and 750, at 2 they give 500 and 375,
   * both larger, so it doubles to 4; at 4, 250 is not above 400, so 4 is returned.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {

      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and
      // keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * Scales the picked image to a fixed height of 250, keeping the aspect ratio. For example,
   * 800x600 gives a ratio of 1.333 and a width of 333. Any failure is only printed, the previous
   * image stays shown and false is returned.
   */
  private boolean setImage() {
    Uri url = Uri.parse(pic);

    try {
      Bitmap bitmap = AndroidUtils.readBitmap(url, this);

      // Adjust ratio
      double rapporto = (double) bitmap.getWidth() / bitmap.getHeight();

      int height = 250;
      int width = (int) (height * rapporto);

      Bitmap n = Bitmap.createScaledBitmap(bitmap, width, height, false);

      ((ImageView) findViewById(R.id.pic)).setImageBitmap(n);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Copies each item's text into an array in list order; an empty list gives an empty array.
   */
  private String[] buildOptions(List<Selectable> data) {
    String[] res = new String[data.size()];
    int i = 0;
    for (Selectable s : data)
      res[i++] = s.getText();

    return res;
  }

  /**
   * Writes the stored item into the form. When the item has a family id above 0, onChangeFamily
   * starts loading that family's categories and clears the category fields written above;
   * _onLoadFamilies later writes them back from azienda.
   */
  private void fill() {

    pic = azienda.getImage();
    if (pic != null && !pic.equals(""))
      setImage();

    setStringValue(R.id.macrocategory_field_container, "" + azienda.getMacrocategoriaId());
    setStringValue(R.id.macrocategory, azienda.getMacrocategoria());
    setStringValue(R.id.name, azienda.getName());
    setStringValue(R.id.address, azienda.getAddress());
    setStringValue(R.id.phone, azienda.getPhone());
    setStringValue(R.id.email, azienda.getEmail());
    setStringValue(R.id.category, azienda.getCategoria());
    setStringValue(R.id.description, azienda.getDescription());
    setStringValue(R.id.category_field_cointainer, "" + azienda.getCategoriaId());

    if (NumberUtils.toInt(azienda.getMacrocategoriaId()) > 0) {
      Selectable obj = new Selectable().setId("" + azienda.getMacrocategoriaId()).setName(
          azienda.getMacrocategoria());
      onChangeFamily(obj);
    }

  }

  /**
   * Only a valid form is saved; otherwise the validation error is shown and the screen stays open.
   */
  private void save() {
    Azienda a = readAzienda();

    if (a.validate(this)) {
      a.onSave(this);

      // readAzienda copies azienda's id, so an id above 0 updates the existing row and 0 inserts a
      // new one; the flag passed below tells onAfterSave that the item was new.
      if (a.getId() > 0)
        db.updateAzienda(a);
      else
        db.insertAzienda(a);

      a.onAfterSave(this, azienda.getId() == 0);
      finish();
    } else
      alert(getString(R.string.warning), a.getError());
  }

  private Azienda readAzienda() {
    String macro = getStringValue(R.id.macrocategory_field_container);
    String macroN = getStringValue(R.id.macrocategory);
    String cate = getStringValue(R.id.category_field_cointainer);
    String cateN = getStringValue(R.id.category);
    String name = getStringValue(R.id.name);
    String phone = getStringValue(R.id.phone);
    String address = getStringValue(R.id.address);
    String email = getStringValue(R.id.email);
    String desc = getStringValue(R.id.description);

    Azienda a = new Azienda();
    // Every item saved here is marked local; pic may be null when no image was ever chosen.
    a.setImage(pic).setId(azienda.getId()).setMacrocategoriaId(macro).setCategoriaId(cate).setMacrocategoria(macroN)
        .setLocal(true).setCategoria(cateN).setAddress(address).setDescription(desc).setPhone(phone)
        .setEmail(email).setName(name);

    return a;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.form_azienda);
    View root = getWindow().getDecorView().findViewById(android.R.id.content);
    App.overrideFonts(this, root);

    if (hasExtra("item"))
      azienda = (Azienda) getIntent().getExtras().getSerializable("item");

    // Without an "item" extra, or with a null one, a new Azienda is edited; its id 0 selects the
    // add title here and the insert path in save.
    if (azienda == null)
      azienda = new Azienda();

    if (azienda.getId() == 0)
      setPageTitle(getString(R.string.title_add_new));
    else
      setPageTitle(getString(R.string.title_edit));

    // fill runs before the family list arrives, so a stored family's categories are requested here
    // and again from _onLoadFamilies.
    fill();

    App.addBack(root, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    }, this);

    App.addText(root, R.string.save, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        save();
      }
    }, this);

    // Carica dati
    new PostXmlTask(App.Config.URL_FAMILIES).addParam("ln", AndroidUtils.getLanguage()).setVerbose(App.DEBUG)
        .setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
        .execute(this, "_onLoadFamilies");
  }

  /**
   * Asks the system for a picked image; the result comes back to onActivityResult under
   * REQUEST_PIC.
   */
  public void _selectPic(View v) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_PICK);
    intent.setType("image/jpg");
    startActivityForResult(intent, NuovaAziendaAct.REQUEST_PIC);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

    switch (requestCode) {
    case REQUEST_PIC:
      // Only RESULT_OK replaces pic; a cancelled pick, or an image that cannot be read, keeps the
      // previous image. pic holds the URI as a string and is parsed again in setImage.
      if (resultCode == RESULT_OK) {
        Uri selectedImage = imageReturnedIntent.getData();

        String previous = pic;
        pic = selectedImage.toString();

        if (!setImage())
          pic = previous;
      }
    }
  }

  /**
   * A null family does nothing. Otherwise the family's categories are requested and the category
   * and subcategory fields are cleared, so an old category never stays paired with the new family.
   */
  private void onChangeFamily(Selectable obj) {
    if (obj != null) {
      // Carica sottocategorie
      new PostXmlTask(App.Config.URL_CATEGORIES).addParam("ln", AndroidUtils.getLanguage())
          .addParam("family", obj.getId()).setVerbose(App.DEBUG).setAsync(true)
          .setMask(new DialogMask(this, getString(R.string.loading))).execute(this, "_onLoadCategories");

      setStringValue(R.id.category, "");
      setStringValue(R.id.category_field_cointainer, "");
      setStringValue(R.id.subcategory, "");
      setStringValue(R.id.subcategory_field_cointainer, "");
    }
  }

  /**
   * Callback named in the families request. It re-selects the item's stored family, restores its
   * category, then binds the family picker. A null document (failed request) binds nothing.
   */
  @SuppressWarnings("unchecked")
  public void _onLoadFamilies(Document doc) {
    if (doc == null)
      return;
    macroList = (SearchList<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class,
        this);

    if (NumberUtils.toInt(azienda.getMacrocategoriaId()) > 0) {
      // search can return null when the stored family is missing from the list; onChangeFamily
      // then skips the request, but the stored category is still written back.
      Selectable s = macroList.search("id", azienda.getMacrocategoriaId());
      onChangeFamily(s);
      setStringValue(R.id.category, azienda.getCategoria());
      setStringValue(R.id.category_field_cointainer, azienda.getCategoriaId());
    }

    bindDialog(R.id.macrocategory_field_container, R.id.macrocategory, macroList,
        new BaseAct.OnChange<Selectable>() {

          @Override
          public void onChange(Selectable obj) {
            onChangeFamily(obj);
          }
        });
  }

  /**
   * Callback for the categories request; binds the category picker with no change listener. A
   * null document (failed request) binds nothing.
   */
  @SuppressWarnings("unchecked")
  public void _onLoadCategories(Document doc) {
    if (doc == null)
      return;
    cateList = (SearchList<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class,
        this);

    bindDialog(R.id.category_field_cointainer, R.id.category, cateList, null);
  }

}
