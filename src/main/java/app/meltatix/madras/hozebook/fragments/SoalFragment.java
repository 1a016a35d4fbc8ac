/*
 * Shows a list of questions, each with its answers, in a RecyclerView filled from a server
 * request. onCreateView inflates the layout and calls init, which finds the views, attaches a
 * QuestionAdapter over questionList and starts fetchQuestionsFromApi; the retry view runs that
 * same fetch again. The fetch checks connectivity first, then posts to the API and, in its async
 * callback, rebuilds questionList from one flat JSON array in which answer rows point at their
 * question row through qid. questionGetData appends a fixed set of twelve locally written entries
 * to the same list and notifies the same adapter.
 */
package app.meltatix.madras.hozebook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meltatix.madras.R;
import app.meltatix.madras.hozebook.adapter.QuestionAdapter;
import app.meltatix.madras.hozebook.models.AnswerForQuestionModel;
import app.meltatix.madras.hozebook.models.QuestionModel;
import app.meltatix.madras.hozebook.tools.Tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose state lives in its fields: the inflated root, the views found from it, and the
 * one question list that both loaders fill and the adapter is built with.
 */
public class SoalFragment extends Fragment {

    private RecyclerView questionRV;
    /**
     * Root view from onCreateView; init reads every view from it, so it must be assigned before
     * init runs.
     */
    View v;
    /**
     * Created with the fragment and never replaced, so the instance handed to the adapter in init
     * is the one that later loads clear and refill.
     */
    private List<QuestionModel> questionList = new ArrayList<>();
    private QuestionAdapter questionAdapter;
    private LinearLayout noConnectionLinearParent;
    private TextView retry;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_soal, container, false);
        // Runs before the view is returned, so the views exist and a request may already be in
        // flight when the fragment is shown.
        init();
        return v;
    }

    /**
     * Order matters here: the views and the adapter must be set before fetchQuestionsFromApi,
     * because the fetch changes visibility on questionRV, noConnectionLinearParent and progressBar
     * right away, and its callback calls notifyDataSetChanged on questionAdapter.
     */
    private void init() {
        questionRV = v.findViewById(R.id.questionRV);
        noConnectionLinearParent = v.findViewById(R.id.noConnectionLinearParent);
        retry = v.findViewById(R.id.retry);
        progressBar = v.findViewById(R.id.progressBar);
        // The adapter gets questionList while it is still empty; rows appear only after a load
        // fills the list and notifies.
        questionAdapter = new QuestionAdapter(getActivity(), questionList);
        questionRV.setAdapter(questionAdapter);
        // Turns off nested scrolling so the list does not send its scroll events to a
        // nested-scrolling parent.
        questionRV.setNestedScrollingEnabled(false);
        questionRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        fetchQuestionsFromApi();
        // Retry reruns the whole fetch, including the connectivity check, so pressing it while
        // still offline just keeps the no-connection layout visible.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchQuestionsFromApi();
            }
        });
    }

    /**
     * Online, it shows the list and spinner, hides the no-connection layout and sends the request;
     * offline, it hides the list and shows the no-connection layout without any request. Every
     * call that gets a successful reply replaces the list's contents, so repeated retries do not
     * duplicate rows.
     */
    private void fetchQuestionsFromApi(){
        if (Tools.isOnline(getContext())) {
            questionRV.setVisibility(View.VISIBLE);
            noConnectionLinearParent.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Ion.with(this) ties the request to this fragment; setBodyParameter sends type=json
            // and id=0 as form fields in the body of a request to the getQuestion path under the
            // main address.
            Ion.with(this)
                    .load(Tools.getMainAddress()+"api/v2/getQuestion")
                    .setBodyParameter("type", "json")
                    .setBodyParameter("id", "0")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Hidden on every completion, success or failure, before the reply is
                            // examined.
                            progressBar.setVisibility(View.GONE);
                            // On a failed request result is null and the exception is not read, so
                            // the list and visibility stay as they were, with no message shown.
                            if (result != null){
                                // toString gives the JSON text of the value, so this matches only
                                // a JSON boolean true; a string "true" would print with its quotes
                                // and fail. Any other value leaves the old list in place.
                                if (result.get("done").toString().equals("true")){
                                    // Expects the reply to have the shape {"done": true, "data":
                                    // {"questions": [...]}}, with questions and answers mixed in
                                    // one array.
                                    JsonArray jsonArray = result.get("data").getAsJsonObject().get("questions").getAsJsonArray();
                                    // Cleared only once the reply is known good, so a failed
                                    // reload keeps the previous rows.
                                    questionList.clear();
                                    // Outer pass picks out question rows; for each one the inner
                                    // loop rescans the whole array for its answers, so the work
                                    // grows with the square of the array size.
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        // entries with qid "0" are questions; the others are answers pointing to a question id
                                        if (jsonArray.get(i).getAsJsonObject().get("qid").getAsString().equals("0")) {
                                            QuestionModel questionModel = new QuestionModel();
                                            questionModel.setId(jsonArray.get(i).getAsJsonObject().get("id").getAsString());
                                            questionModel.setQid(jsonArray.get(i).getAsJsonObject().get("qid").getAsString());
                                            questionModel.setQuestion(jsonArray.get(i).getAsJsonObject().get("content").getAsString());
                                            // A JSON null image or sound leaves that field of the
                                            // model unset rather than storing a string.
                                            if (!jsonArray.get(i).getAsJsonObject().get("image").isJsonNull()){
                                                questionModel.setImage(jsonArray.get(i).getAsJsonObject().get("image").getAsString());
                                            }
                                            if (!jsonArray.get(i).getAsJsonObject().get("sound").isJsonNull()){
                                                questionModel.setSound(jsonArray.get(i).getAsJsonObject().get("sound").getAsString());
                                            }
                                            questionModel.setUser_id(jsonArray.get(i).getAsJsonObject().get("user_id").getAsString());
                                            questionModel.setRegdate(jsonArray.get(i).getAsJsonObject().get("regdate").getAsString());
                                            questionModel.setPublished(jsonArray.get(i).getAsJsonObject().get("published").getAsString());
                                            List<AnswerForQuestionModel> answerForQuestionModels = new ArrayList<>();
                                            // Answers are matched by string equality between an
                                            // answer's qid and this id. Example: rows {id 5, qid
                                            // 0}, {id 9, qid 5}, {id 12, qid 5} give question 5
                                            // with answers 9 then 12, in array order. A row whose
                                            // qid matches no question's id is not shown. If a
                                            // question's own id were "0", every question row,
                                            // itself included, would match as its answer.
                                            String questionId = jsonArray.get(i).getAsJsonObject().get("id").getAsString();
                                            for (int j = 0; j < jsonArray.size(); j++) {
                                                if (jsonArray.get(j).getAsJsonObject().get("qid").getAsString().equals(questionId)) {
                                                    AnswerForQuestionModel answerForQuestionModel = new AnswerForQuestionModel();
                                                    answerForQuestionModel.setId(jsonArray.get(j).getAsJsonObject().get("id").getAsString());
                                                    answerForQuestionModel.setQid(jsonArray.get(j).getAsJsonObject().get("qid").getAsString());
                                                    answerForQuestionModel.setAnswerText(jsonArray.get(j).getAsJsonObject().get("content").getAsString());
                                                    if (!jsonArray.get(j).getAsJsonObject().get("image").isJsonNull()){
                                                        answerForQuestionModel.setImage(jsonArray.get(j).getAsJsonObject().get("image").getAsString());
                                                    }
                                                    if (!jsonArray.get(j).getAsJsonObject().get("sound").isJsonNull()){
                                                        answerForQuestionModel.setSound(jsonArray.get(j).getAsJsonObject().get("sound").getAsString());
                                                    }
                                                    answerForQuestionModel.setUser_id(jsonArray.get(j).getAsJsonObject().get("user_id").getAsString());
                                                    answerForQuestionModel.setRegdate(jsonArray.get(j).getAsJsonObject().get("regdate").getAsString());
                                                    answerForQuestionModel.setPublished(jsonArray.get(j).getAsJsonObject().get("published").getAsString());
                                                    answerForQuestionModels.add(answerForQuestionModel);
                                                }
                                            }
                                            // A question with no matching rows still gets an empty
                                            // list, never null.
                                            questionModel.setAnswerList(answerForQuestionModels);
                                            // Questions keep the order in which they appear in the
                                            // array.
                                            questionList.add(questionModel);
                                        }
                                    }
                                    // Called once after the whole list is rebuilt, so the adapter
                                    // rebinds all rows in one step.
                                    questionAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
        }else{
            // The progress bar is not touched here, so a spinner left visible by an earlier
            // request stays until that request completes.
            questionRV.setVisibility(View.GONE);
            noConnectionLinearParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds twelve questions in code, each with exactly one answer carrying text and an answer
     * image of 0, and no id, qid, media or date fields. It appends to questionList without
     * clearing it first, so calling it after a load, or twice, leaves both sets or duplicate
     * entries in the list.
     */
    private void questionGetData() {
        // Each block below follows the same steps: set the question text, build a one-item answer
        // list, attach it, then append the question.
        QuestionModel questionModel = new QuestionModel();
        questionModel.setQuestion("آیا کتاب‌های خریداری شده بعد از حذف یا به روز شدن مَدرَس حذف میشوند؟");
        List<AnswerForQuestionModel> answerForQuestionModels = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel = new AnswerForQuestionModel();
        answerForQuestionModel.setAnswerImage(0);
        answerForQuestionModel.setAnswerText("خیر ، تمام کتاب‌های خریداری شده از طریق نرم‌افزار در اکانت کاربری شما ذخیره میگردد و با ورود به اکانت کاربری خود از هر تلفن دیگری قابلیت دسترسی به کتاب‌های خریداری شده را خواهید داشت.");
        answerForQuestionModels.add(answerForQuestionModel);
        questionModel.setAnswerList(answerForQuestionModels);
        questionList.add(questionModel);

        QuestionModel questionModel2 = new QuestionModel();
        questionModel2.setQuestion("ذخیره سازی ابری در این مَدرَس چیست؟");
        List<AnswerForQuestionModel> answerForQuestionModels2 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel2 = new AnswerForQuestionModel();
        answerForQuestionModel2.setAnswerImage(0);
        answerForQuestionModel2.setAnswerText("تمام یادداشت ها، هایلایت ها و صوتهایی که برای خود محبوب کرده اید در اکانت شما ذخیره می‌شود تا از هر تلفن همراه دیگری بتوانید به آنها دسترسی پیدا کنید.");
        answerForQuestionModels2.add(answerForQuestionModel2);
        questionModel2.setAnswerList(answerForQuestionModels2);
        questionList.add(questionModel2);

        QuestionModel questionModel3 = new QuestionModel();
        questionModel3.setQuestion("چرا مَدرَس رایگان ارائه نمی شود؟");
        List<AnswerForQuestionModel> answerForQuestionModels3 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel3 = new AnswerForQuestionModel();
        answerForQuestionModel3.setAnswerImage(0);
        answerForQuestionModel3.setAnswerText("مَدرَس با همت و تلاش فراوان جوانان طلبه و توسط هزینه شخصی خودشان ساخته شده و از لحاظ مالی از ارگان یا منبع خاصی تأمین نمی شود. لذا تنها راه مرتفع هزینه آن (مانند سرور دانلود، حق الزحمة طلاب، برنامه نویس و...) فروش نرم‌افزار می باشد.");
        answerForQuestionModels3.add(answerForQuestionModel3);
        questionModel3.setAnswerList(answerForQuestionModels3);
        questionList.add(questionModel3);

        QuestionModel questionModel4 = new QuestionModel();
        questionModel4.setQuestion("امکانات مَدرَس چیست؟");
        List<AnswerForQuestionModel> answerForQuestionModels4 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel4 = new AnswerForQuestionModel();
        answerForQuestionModel4.setAnswerImage(0);
        // This answer is one string built from joined lines with newline separators, so the
        // adapter receives a multi-line answer text.
        answerForQuestionModel4.setAnswerText("امکانات مَدرَس شامل موارد ذیل می باشد:\n" +
                "الف: مشاهده متن کامل تمامی کتاب‌های دروس حوزه\n" +
                "ب: امکان کپی برداری از متن اصلی کتاب\n" +
                "پ: صوت تدریس اساتید منطبق شده با متن \n" +
                "ت: شرح متنی منطبق شده با درس\n" +
                "ث: برجسته کردن (یادداشت) مطالب مهم هم در متن اصلی کتاب و هم در شرح\n" +
                "ج: حاشیه زدن بر مطالب مهم هم در متن اصلی کتاب و هم در شرح\n" +
                "چ: آزمون تستی برای هر درس\n" +
                "ح: نمونه سوالات امتحانی همراه با پاسخ\n" +
                "خ: کتاب‌های مرجع هر درس\n" +
                "د: حالت‌های مختلف برای مطالعۀ کتاب و تغییر سایز فونت\n" +
                "ذ: قرار دادن فهرست برای هر درس\n" +
                "ر: جستجو در کتاب\n");
        answerForQuestionModels4.add(answerForQuestionModel4);
        questionModel4.setAnswerList(answerForQuestionModels4);
        questionList.add(questionModel4);

        QuestionModel questionModel5 = new QuestionModel();
        questionModel5.setQuestion("چگونه می توان کتابی خرید؟");
        List<AnswerForQuestionModel> answerForQuestionModels5 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel5 = new AnswerForQuestionModel();
        answerForQuestionModel5.setAnswerImage(0);
        answerForQuestionModel5.setAnswerText("برای خرید کتاب و یا استفاده از هر امکانی در نرم‌افزار ابتدا باید یک پروفایل بسازید. برای این کار در صفحه اصلی نرم‌افزار روی منو کلیک کنید و گزینه ثبت نام را انتخاب کنید در آن جا شمارۀ همراه خود را وارد کنید و بعد از وارد کردن کد شما براحتی می توانید عملیات خرید را انجام دهید.");
        answerForQuestionModels5.add(answerForQuestionModel5);
        questionModel5.setAnswerList(answerForQuestionModels5);
        questionList.add(questionModel5);

        QuestionModel questionModel6 = new QuestionModel();
        questionModel6.setQuestion("آیا امکانش هست تمام دروس یک پایه را با هم خریداری کرد؟");
        List<AnswerForQuestionModel> answerForQuestionModels6 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel6 = new AnswerForQuestionModel();
        answerForQuestionModel6.setAnswerImage(0);
        answerForQuestionModel6.setAnswerText("بله شما می توانید تمام دروس یک پایه را با 15% تخفیف خریداری بفرمایید. برای این کار در صفحه اصلی نرم‌افزار سمت چپ پایه مورد نظر گزینه \"بیشتر\" را بزنید و در صفحۀ جدید دکمۀ \"خرید کامل پایه با تخفیف\" را بزنید. همچنین اگر شما بعضی از کتاب های یک پایه را خریداری کرده اید باز این امکان برای شما وجود دارد مابقی کتاب‌های خریداری نشده را با تخفیف دریافت کنید");
        answerForQuestionModels6.add(answerForQuestionModel6);
        questionModel6.setAnswerList(answerForQuestionModels6);
        questionList.add(questionModel6);

        QuestionModel questionModel7 = new QuestionModel();
        questionModel7.setQuestion("پس از پاک کردن مَدرَس یا ریست شدن گوشی، نیاز به پرداخت مجدد کتاب‌هایی که از قبل خریداری شده است می باشد؟");
        List<AnswerForQuestionModel> answerForQuestionModels7 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel7 = new AnswerForQuestionModel();
        answerForQuestionModel7.setAnswerImage(0);
        answerForQuestionModel7.setAnswerText("به دلیل اینکه شما قبل از هر گونه عملیاتی در نرم‌افزار یک پروفایل ثبت کرده اید کافیست نام کاربری و رمز عبور خود را وارد کنید تا تمامی کتاب‌هایی که از قبل خریداری کرده اید برای شما باز شود.");
        answerForQuestionModels7.add(answerForQuestionModel7);
        questionModel7.setAnswerList(answerForQuestionModels7);
        questionList.add(questionModel7);

        QuestionModel questionModel8 = new QuestionModel();
        questionModel8.setQuestion("در صورتی که گوشی دیگری خریداری کرده ایم و دیگر از گوشی خودمان استفاده نمی کنیم می توانیم با همان نام کاربری وارد نرم‌افزار شویم؟");
        List<AnswerForQuestionModel> answerForQuestionModels8 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel8 = new AnswerForQuestionModel();
        answerForQuestionModel8.setAnswerImage(0);
        answerForQuestionModel8.setAnswerText("بله، از یک نام کاربری می‌توانید بر روی گوشی های دیگر هم استفاده نمایید");
        answerForQuestionModels8.add(answerForQuestionModel8);
        questionModel8.setAnswerList(answerForQuestionModels8);
        questionList.add(questionModel8);

        QuestionModel questionModel9 = new QuestionModel();
        questionModel9.setQuestion("چگونه می توان بر متن حاشیه گذاشت یا از امکان یادداشت کردن استفاده کرد؟");
        List<AnswerForQuestionModel> answerForQuestionModels9 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel9 = new AnswerForQuestionModel();
        answerForQuestionModel9.setAnswerImage(0);
        answerForQuestionModel9.setAnswerText("برای این کار کافیست انگشت خود را بر روی متن مورد نظر نگه دارید و متن خود را انتخاب کنید و از گزینه هایی که در قسمت بالا برای شما باز می شود گزینه مورد نظر خودتان را انتخاب کنید");
        answerForQuestionModels9.add(answerForQuestionModel9);
        questionModel9.setAnswerList(answerForQuestionModels9);
        questionList.add(questionModel9);

        QuestionModel questionModel10 = new QuestionModel();
        questionModel10.setQuestion("چگونه می توان سایز فونت کتاب را تغییر داد؟");
        List<AnswerForQuestionModel> answerForQuestionModels10 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel10 = new AnswerForQuestionModel();
        answerForQuestionModel10.setAnswerImage(0);
        answerForQuestionModel10.setAnswerText("به منظور انجام این کار در صفحۀ مطالعۀ کتاب بر روی آیکون تنظیمات ضربه بزنید و از پنجرۀ ظاهر شده فونت را کم و زیاد نمایید");
        answerForQuestionModels10.add(answerForQuestionModel10);
        questionModel10.setAnswerList(answerForQuestionModels10);
        questionList.add(questionModel10);

        QuestionModel questionModel11 = new QuestionModel();
        questionModel11.setQuestion("آیا می شود صوت ها را دانلود کرد و در حالت آفلاین هم گوش داد؟");
        List<AnswerForQuestionModel> answerForQuestionModels11 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel11 = new AnswerForQuestionModel();
        answerForQuestionModel11.setAnswerImage(0);
        answerForQuestionModel11.setAnswerText("زمانی که شما صوتی را در نرم افرار پخش می کنید در پنجره صوت یک آیکونی وجود دارد برای دانلود و پس از دانلود صوت شما می توانید در نرم‌افزار در حالت آفلاین صوت را پخش کنید");
        answerForQuestionModels11.add(answerForQuestionModel11);
        questionModel11.setAnswerList(answerForQuestionModels11);
        questionList.add(questionModel11);

        QuestionModel questionModel12 = new QuestionModel();
        questionModel12.setQuestion("از کجا بفهمیم که این کتاب صوت یا شرح دارد و یا هیچکدام را ندارد؟");
        List<AnswerForQuestionModel> answerForQuestionModels12 = new ArrayList<>();
        AnswerForQuestionModel answerForQuestionModel12 = new AnswerForQuestionModel();
        answerForQuestionModel12.setAnswerImage(0);
        answerForQuestionModel12.setAnswerText("در صفحه اصلی نرم‌افزار روی هر کتابی که صوت یا شرح دارد علامتی زده شده، همچنین در قسمت توضیحات هر کتاب نیز گفته شده است.");
        answerForQuestionModels12.add(answerForQuestionModel12);
        questionModel12.setAnswerList(answerForQuestionModels12);
        questionList.add(questionModel12);

        // One notify after all twelve appends, so the adapter rebinds once rather than once per
        // entry.
        questionAdapter.notifyDataSetChanged();
    }

}
