package ru.dalnedor.otf.core.Classes;

import java.util.ArrayList;
import java.util.List;

/**
 * Отзыв покупателя: автор, дата, текст, ответ заведения, оценка и фотографии.
 * imgUrlPhoto (фото автора) сервер не присылает, поэтому он всегда пустой и в списке
 * показывается аватар по умолчанию.
 */
public class ReviewItem {
    private int id;
    private String userName;
    private String date;
    private String body;
    private String answer;
    private int rating;
    private String imgUrlPhoto;
    private List<String> imageUrls;

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getImgUrlPhoto() {
        return imgUrlPhoto;
    }

    /**
     * Never returns null: a missing list is replaced by an empty one and kept.
     */
    public List<String> getImageUrls() {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ReviewItem() {
        this.id = -1;
        this.userName = "";
        this.date = "";
        this.body = "";
        this.answer = "";
        this.rating = 0;
        this.imgUrlPhoto = "";
        this.imageUrls = new ArrayList<>();
    }
}
