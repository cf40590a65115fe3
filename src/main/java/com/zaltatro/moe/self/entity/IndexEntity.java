package com.zaltatro.moe.self.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.district.entity.TrainEntity;
import com.zaltatro.moe.plan.entity.PlanEntity;
import com.zaltatro.moe.widget.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's index data: banners, icon entries, the capsule, the search entries, the plans
 * and wishes of the vote block, the carousel topic and the topics of the search box.
 */
public class IndexEntity {

    private ArrayList<Banner> banner;
    private ArrayList<Banner> icon_banner;
    private Banner capsule;
    private ArrayList<Banner> homeListSearchEntities;
    private List<PlanEntity> plans;
    private List<TrainEntity> wishes;
    private CarouselTopic carouselTopic;
    private ArrayList<Topic> search_topics;

    public ArrayList<Banner> getBanner() {
        return banner;
    }

    public ArrayList<Banner> getIcon_banner() {
        return icon_banner;
    }

    public Banner getCapsule() {
        return capsule;
    }

    public ArrayList<Banner> getHomeListSearchEntities() {
        return homeListSearchEntities;
    }

    public List<PlanEntity> getPlans() {
        return plans;
    }

    public void setPlans(List<PlanEntity> plans) {
        this.plans = plans;
    }

    public List<TrainEntity> getWishes() {
        return wishes;
    }

    public CarouselTopic getCarouselTopic() {
        return carouselTopic;
    }

    public ArrayList<Topic> getSearch_topics() {
        return search_topics;
    }

    /**
     * A topic: its posts page shows the cover, name and description, with bgCover behind.
     */
    public static class Topic implements Parcelable {
        private long id;
        private String name;
        private String description;
        private String cover;
        private String bgCover;

        public Topic() {
        }

        protected Topic(Parcel in) {
            id = in.readLong();
            name = in.readString();
            description = in.readString();
            cover = in.readString();
            bgCover = in.readString();
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getBgCover() {
            return bgCover;
        }

        public void setBgCover(String bgCover) {
            this.bgCover = bgCover;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(description);
            dest.writeString(cover);
            dest.writeString(bgCover);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic createFromParcel(Parcel in) {
                return new Topic(in);
            }

            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };
    }

    /**
     * The topic of the home carousel, with the posts that it shows.
     */
    public static class CarouselTopic extends Topic {
        private List<Post> posts;

        public List<Post> getPosts() {
            return posts;
        }
    }
}
