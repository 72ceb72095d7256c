/*
 * Callbacks a favorites list raises when an item is deleted, edited or tapped, passing the list or
 * item and its position.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;

public interface GoLiteFavCallbackInterface {

    void onClickDeleteFavourite(ArrayList<GoLiteFavoriteItem> favoriteList, boolean favoriteDeleted);
    void onClickEditFavorite(ArrayList<GoLiteFavoriteItem> favoriteList, int position);
    void onItemClickListener(GoLiteFavoriteItem FavoriteItem, int position);
}
