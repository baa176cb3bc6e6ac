package ly.secret.android.model;

/**
 * One image-search result (ImageSearchResponse.Images). Nothing in the client reads its fields.
 */
public class Image {
}
