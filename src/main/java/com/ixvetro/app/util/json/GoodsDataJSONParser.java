/*
 * Turns a JSON catalogue reply into lists of print sizes, paper textures and goods, plus a version
 * string, which callers read through getters after parse returns. parse reads the three arrays in
 * a fixed order and appends to the instance's lists, so calling it again on the same parser adds
 * to what is already there. A missing key, wrong type or bad price stops parsing and returns
 * false. Items added before the failure stay in the lists.
 */
package com.ixvetro.app.util.json;

import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoPaper;
import com.ixvetro.app.pojo.PhotoSize;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息的json解析器
 * <br/>不保证解析出来的对象的完整性。如果出现异常直接返回false而不抛出异常
 *
 */
public class GoodsDataJSONParser
{
    private String version;
    /**
     * wrapId and normalId are set only here; parse never changes them.
     */
    private long wrapId = 25654;

    private long normalId = 23634;

    private List<PhotoSize> sizes = new ArrayList<PhotoSize>(8);
    private List<PhotoPaper> papers = new ArrayList<PhotoPaper>(5);
    private List<PhotoGoods> goodss = new ArrayList<PhotoGoods>(24);

    public boolean parse(String jsonModel)
    {
        try
        {
            JSONObject mainObject = new JSONObject(jsonModel);
            // getJSONArray throws JSONException if the key is missing or is not an array; the
            // catch below turns that into false.
            JSONArray  sz = mainObject.getJSONArray("phonephotosize");
            JSONObject tempObject = null;
            PhotoSize  photoSize = null;
            PhotoPaper paper = null;
            PhotoGoods goods = null;
            
            for (int i = 0 ; i < sz.length() ; i++)
            {
                tempObject = sz.getJSONObject(i);

                photoSize = new PhotoSize();
                photoSize.setSizeId(tempObject.getLong("photosizeid"));
                photoSize.setSizeName(tempObject.getString("name"));
                photoSize.setSizeType(tempObject.getInt("type"));
                photoSize.setMinPixelWidth(tempObject.getInt("mixpixelwidth"));
                photoSize.setMinPixelHeight(tempObject.getInt("minpixelheight"));
                photoSize.setOrderNum(tempObject.getInt("order"));

                sizes.add(photoSize);
            }

            JSONArray  ms = mainObject.getJSONArray("phonephototexture");
            for (int i = 0 ; i < ms.length() ; i++)
            {
                tempObject = ms.getJSONObject(i);
                paper = new PhotoPaper();
                paper.setPaperId(tempObject.getLong("phototextureid"));
                paper.setPaperName(tempObject.getString("name"));
                paper.setOrderNum(tempObject.getInt("order"));
                paper.setType(tempObject.getInt("type"));

                papers.add(paper);
            }

            JSONArray gs = mainObject.getJSONArray("goods");
            for (int i = 0 ; i < gs.length() ; i++)
            {
                tempObject = gs.getJSONObject(i);
                goods = new PhotoGoods();
                goods.setGoodsId(tempObject.getLong("id"));
                goods.setPaperId(tempObject.getLong("phototextureid"));
                goods.setPrintId(tempObject.getLong("photowrapid"));
                goods.setSizeId(tempObject.getLong("photosizeid"));
                goods.setGoodsName(tempObject.getString("name"));
                // The price is read as text and turned into a BigDecimal, so its decimal digits
                // stay exact; a malformed value throws NumberFormatException, which is also caught
                // below.
                goods.setPrice(new BigDecimal(tempObject.getString("marketprice")));

                goodss.add(goods);
            }
            
            // The version is read last, so a reply without it returns false even though all three
            // lists have been filled.
            this.version = mainObject.getString("versionnumber");

            return true;
        }
        catch(JSONException | NumberFormatException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    public String getVersion()
    {
        return version;
    }

    public long getWrapId()
    {
        return wrapId;
    }

    public long getNormalId()
    {
        return normalId;
    }

    /**
     * The getters return the parser's own lists, so changes made by a caller show in later reads.
     */
    public List<PhotoSize> getSizes()
    {
        return sizes;
    }

    public List<PhotoPaper> getPapers()
    {
        return papers;
    }

    public List<PhotoGoods> getGoods()
    {
        return goodss;
    }
}
