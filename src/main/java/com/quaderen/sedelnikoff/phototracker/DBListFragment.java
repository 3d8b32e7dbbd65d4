package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*************************************************************************************************
 Класс фрагмента, отображающего список имеющихся базы данных с записанными треками.
 Базы - это файлы определённой структуры, создаваемые классом DatabaseHelper.java.
 Файлы собраны внутри соответствующей папки. При выборе в списке очередного элемента, он
 становиться текущим в классе PhotoLab.java и вызывается активити с
 фрагментом для отображения треков на карте.

 Параметры файлов базы данных определяются классом PhotoLab.java при заполнении карточек
 списка mDBFilePropertiesList

 Работает с классом PhotoLab.java, который и управляет перечнем имеющихся файлов

 Фрагмент можно перевести в режим выбора для удаления или копирования в выбранный пользователем
 каталог. Для разделения выводимых карточек с базами на выбранные и не выбранные, используется
 цвет их "подложек". Количество выбранных баз и действующее меню отображаются в "шапке" экрана
 *************************************************************************************************/
public class DBListFragment extends Fragment {

    /**
     * Log tag for this fragment.
     */
    private static final String TAG = "DBListFragment";

    // Идентификаторы вызовов
    private static final int REQUEST_EXPORT_DIR = 0;        // Выбор папки для экспорта файлов
    private static final int REQUEST_CONFIRM = 1;           // Требование подтверждения операции

    /**
     * One tag is shared by the delete confirmation dialog and the error dialogs shown by ErrMsg.
     */
    private static final String DIAL_ID = "com.quaderen.sedelnikoff.phototracker.3";

    private ProgressBar mDBListProgressBar;                 // Индикатор процесса копирования файлов
    private RecyclerView mDBListRecyclerView;               // Отображение списка выбора
    private DBFilePropertiesAdapter mAdapter;               // Связь карточек со списком
    private List <DBFileProperties> mDBFilePropertiesList;  // Список карточек, построенный классом PhotoLab
    private Params mParams;                                 // Общие параметры приложения
    private ActionBar mActionBar;

    //  Список выбранных для копирования или удаления файлов
    private List<File> mSelectedFiles;
    /**
     * Changed only by card clicks and the long click; CountSelected shows it in the title as
     * "selected of total".
     */
    private int mCount;                                     // Количество выбранных файлов

    private final int SELECTED = Color.GRAY;               // Цвет выбранной карточки
    /**
     * Chooses which menu onCreateOptionsMenu builds. Card clicks instead check whether
     * mSelectedFiles is null. The long click sets both together, and exit, copy and delete clear
     * both.
     */
    private boolean isMenuEnable = false;               // Включён режим выбора карточек
    /**
     * Survives view recreation because the instance is retained; onCreateView reads it to show the
     * progress bar again while a copy is running.
     */
    private boolean isFileCopy = false;                    // Признак выполнения копирования файлов

    /************************************************************************
     Конструктор класса
     ************************************************************************/
    public DBListFragment() {
    }

    /************************************************************************
     Создание фрагмента
     Задание уникальных "родительских" параметров фрагмента
     ************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, the selection list, mode flags and running copy task are kept
        // across configuration changes. onCreate is not rerun then, so the list loaded below stays
        // until a delete reloads it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mParams = PhotoLab.get(getActivity()).getParams();
        // Snapshot of the database files taken once. Only the delete branch of onActivityResult
        // reloads it.
        mDBFilePropertiesList = PhotoLab.get(getActivity()).getDBFiles();
    }

    /************************************************************************
     Создание View фрагмента
     ************************************************************************/
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_dblist, container, false);

        // Индикатор процесса копирования
        mDBListProgressBar = V.findViewById(R.id.DBListProgressBar);
        // Restores the indicator when the view is recreated during a copy.
        if(isFileCopy)
            mDBListProgressBar.setVisibility(View.VISIBLE);
        else
            mDBListProgressBar.setVisibility(View.INVISIBLE);

        // Отображение карточек с базами
        mDBListRecyclerView =  V.findViewById(R.id.DBListRecyclerView);
        // Item changes never resize the RecyclerView itself, so it can skip remeasuring.
        mDBListRecyclerView.setHasFixedSize(true);
        mDBListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mDBListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Отображение и доступ к сведениям о приложении в панели действий
        mActionBar = ((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar();
        if (mActionBar != null)
            mActionBar.setDisplayHomeAsUpEnabled(true);

        return V;
    }

    /************************************************************************
     Добавление данных в RecyclerView
     ************************************************************************/
    private void updateUI() {
        // A new adapter is made on each call, so every card is rebound and recolored from
        // mSelectedFiles. It is called by onResume and after copy and delete.
        mAdapter = new DBFilePropertiesAdapter(mDBFilePropertiesList);
        mDBListRecyclerView.setAdapter(mAdapter);
    }

    /************************************************************************
     Подключение меню
     Вид меню зависит от того, включён ли режим выбора карточек
     для копирования/удаления (признак isMenuEnable).
     Если isMenuEnable = false (выбор выключен), то пункты выхода, удаления
     и копирования из меню удаляются, а панель получает обычный вид.
     Если isMenuEnable = true, панель окрашивается в цвета режима выбора
     ************************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_dblist must define all three items. findItem returns null for a missing id, and
        // getItemId below would then throw.
        inflater.inflate(R.menu.menu_dblist, menu);

        MenuItem exitItem = menu.findItem(R.id.menu_item_exit);
        MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);
        MenuItem copyItem = menu.findItem(R.id.menu_item_copy);

        // The casts below require the host activity to be a DBListActivity.
        if(!isMenuEnable) { // Обычный режим - кнопка "Домой"
            Drawable up = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            mActionBar.setHomeAsUpIndicator(up);

            // Удаление ненужных пунктов меню
            menu.removeItem(exitItem.getItemId());
            menu.removeItem(deleteItem.getItemId());
            menu.removeItem(copyItem.getItemId());

            ((DBListActivity)Objects.requireNonNull(getActivity())).ScrollToolbar(true);
            getActivity().setTitle(getString(R.string.db_files));
            (((DBListActivity) getActivity()).mToolbar).setTitleTextColor(Color.WHITE);
            (((DBListActivity) getActivity()).mToolbar).setBackgroundColor
                    (ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        } else { // Режим выбора карточек
            Drawable up = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP tints the back arrow black so it shows on the light gray toolbar of
            // selection mode.
            up.setColorFilter(getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            mActionBar.setHomeAsUpIndicator(up);

            ((DBListActivity)Objects.requireNonNull(getActivity())).ScrollToolbar(false);
            (((DBListActivity) getActivity()).mToolbar).setTitleTextColor(Color.BLACK);
            (((DBListActivity) getActivity()).mToolbar).setBackgroundColor
                    (ContextCompat.getColor(getActivity(), R.color.colorLGray));
        }
    }

    /************************************************************************
     Обработка нажатий на пункты основного меню
     ************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Переход на вышестоящий уровень приложения
            case android.R.id.home:
                // Home leaves the screen even in selection mode, without clearing the selection
                // first.
                Objects.requireNonNull(getActivity()).finish();
                return true;

            // Выход из режима выбора файлов для копирования/удаления с отменой
            // "засветки" ранее выбранных карточек
            case R.id.menu_item_exit:
                // A null list is what switches card clicks back to normal mode.
                // notifyDataSetChanged rebinds the cards so they lose the gray color.
                mSelectedFiles = null;
                mAdapter.notifyDataSetChanged();    // Обновление экрана
                DisableMenu();                      // Возврат к обычному меню
                return true;

            // Удаление файлов
            case R.id.menu_item_delete:
                // Size can be 0 when the user has deselected every card but is still in selection
                // mode.
                if(mSelectedFiles.size() > 0) {
                    // Программное вызов диалога запроса подтеардения удаления
                    FragmentManager FM = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                    AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM,
                            getActivity().getResources().getString(R.string.del_request));
                    // The target fragment makes the dialog's answer arrive in onActivityResult
                    // with REQUEST_CONFIRM.
                    dialog.setTargetFragment(DBListFragment.this, REQUEST_CONFIRM);
                    dialog.show(FM, DIAL_ID);
                }
                else {
                    Snackbar.make(getView(), getString(R.string.not_record), Snackbar.LENGTH_LONG).show();
                }
                return true;

            // Копирование файлов
            case R.id.menu_item_copy:
                // The system folder picker returns the chosen tree URI to onActivityResult with
                // REQUEST_EXPORT_DIR.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_EXPORT_DIR);
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /************************************************************************
     Функция возврата на позицию до включения фрагмента для удаления/копирования
     файлов
     *************************************************************************/
    private void DisableMenu() {
        // Выключение режима выбора и перестроение меню
        isMenuEnable = false;
        // Rebuilds the menu through onCreateOptionsMenu, which now takes the normal-mode branch
        // and restores the toolbar.
        Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
    }

    /************************************************************************
     Обработка ответа от вышестоящих активити/фрагментов
     ************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or dialog leaves the selection and selection mode unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // Копирование
            case REQUEST_EXPORT_DIR:
                Uri TreeUri = data.getData();// Получение разрешения на использование
                // каталога. Уровень API = 21.
                if (TreeUri != null && DocumentFile.fromTreeUri(getActivity(), TreeUri).isDirectory()) {
                    // Копирование может занять продолжительно время. После возврата на позицию
                    // до копирования возможно удаление списка, по которому формируется копия
                    // Поэтому выполняем эту операцию с копией списка
                    final List<File> selectedFiles = new ArrayList<>(mSelectedFiles);

                    // Document URI of the picked folder's root; new files are created directly
                    // inside it.
                    Uri docUri = DocumentsContract.buildDocumentUriUsingTree(
                            TreeUri, DocumentsContract.getTreeDocumentId(TreeUri));

                    // Копирование - это процесс, который может занять продолжительное время.
                    // Поэтому выполняем его в отдельной задаче, по окончании которой появляется
                    // Toast со штатным сообщением
                    // Результатом работа задачи является статус - удачно или не удачно завершено копирование
                    new AsyncTask<ContentResolver, Void, Boolean>() {  // Объект задачи
                        // Holds the failure for onPostExecute, which runs on the main thread.
                        Exception mException;

                        @Override
                        protected void onPreExecute() {
                            // Вывод процесс-бара и установка признака копирования
                            mDBListProgressBar.setVisibility(View.VISIBLE);
                            // Set so that a view recreated mid-copy shows the progress bar again.
                            isFileCopy = true;
                        }

                        @Override
                        protected Boolean doInBackground(ContentResolver... contentResolvers) {
                            // The resolver is the one passed to execute below.
                            ContentResolver contentResolver = contentResolvers[0];

                            // Копирование файлов по находящемуся в памяти списку файлов
                            for (File srcFile : selectedFiles) {
                                Uri FileUri;
                                // Both streams are closed on failure too
                                try (FileInputStream fileInputStream = new FileInputStream(srcFile)) {
                                    // Уровень API = 21
                                    FileUri = DocumentsContract.createDocument(contentResolver, docUri, "*/*", srcFile.getName());
                                    try (OutputStream fileOutputStream = contentResolver.openOutputStream(FileUri)) {
                                        // Copies the whole file in 4 KB blocks.
                                        FileUtils.WriteBuf(fileInputStream, fileOutputStream);
                                    }
                                } catch (Exception e) {
                                    mException = e;
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // Окончание копирования - убираем индикатор, сбрасываем признак копирования,
                            // выводим toast с результатом операции
                            super.onPostExecute(result);
                            isFileCopy = false;
                            // The screen may have been left while the copy ran
                            if(mDBListProgressBar != null && getActivity() != null) {
                                mDBListProgressBar.setVisibility(View.INVISIBLE);
                                // The completion toast shows on both success and failure; on
                                // failure an error dialog follows it.
                                Toast.makeText(getActivity(), R.string.copying_completed, Toast.LENGTH_LONG).show();
                                // Показать ошибку, если процесс завершился неуспешно
                                if (!result && getActivity() != null)
                                    ErrMsg((mException).getMessage());
                            }
                        }
                    }.execute(Objects.requireNonNull(getActivity()).getContentResolver());
                } else {
                    ErrMsg(getString(R.string.not_dir));
                }
                // Runs as soon as the task is started, not when it ends, and also when the chosen
                // item is not a folder. The task works on its own copy of the list.
                mSelectedFiles = null;
                DisableMenu();
                updateUI();
                break;

            // Удаление файлов после подтверждения
            case REQUEST_CONFIRM:
                // The dialog returns a Boolean under EXTRA_YESNO. A "no" answer keeps selection mode
                // and the selection.
                if ((Boolean)data.getSerializableExtra(AlertFragment.EXTRA_YESNO)) {
                    for (File file : mSelectedFiles) {
                        // Удаляемая текущая база перестаёт быть текущей
                        if(file.getAbsolutePath().equals(mParams.getDBFileName()))
                            PhotoLab.get(getActivity()).setCurrentDB(null);
                        if(!file.delete())
                            ErrMsg(getString(R.string.delete_error) + file.getAbsolutePath());
                        // Removes SQLite's rollback journal next to the file, for example
                        // /x/track.db gives /x/track.db-journal. The result is ignored because the
                        // journal is often absent.
                        String reserv = file.getAbsolutePath().replace(".db", ".db-journal");
                        File reservFile = new File(reserv);
                        reservFile.delete();
                    }
                    mSelectedFiles = null;
                    // Reloads the list from PhotoLab so deleted files disappear from the cards.
                    mDBFilePropertiesList = PhotoLab.get(getActivity()).getDBFiles();
                    DisableMenu();
                    updateUI();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /************************************************************************
     Вывод количества файлов
     ************************************************************************/
    private void CountSelected(){
        // Показ числа выбранных файлов в заголовке экрана, если включён режим
        // множественного выбора
        if(isMenuEnable)
            Objects.requireNonNull(getActivity()).setTitle(mCount + " из " + mAdapter.getItemCount());
    }

    /************************************************************************
     Информационное сообщение
     ************************************************************************/
    protected void ErrMsg(String Text) {
        // Программное вызов диалога для информационных сообщений по ошибкам
        FragmentManager FM = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING, Text);
        dialog.show(FM, DIAL_ID);
    }

    /************************************************************************
     Восстановление фрагмента
     ************************************************************************/
    @Override
    public void onResume() {
        // Must precede CountSelected, which reads mAdapter.getItemCount.
        updateUI();
        CountSelected();
        super.onResume();
    }

    /************************************************************************
     Адаптер для вывода списка баз данных. Каждая строка ресайклера это
     "карточка", содержащая свойства одной базы:
     - название базы;
     - фотографию первой съёмки;
     - время начала и конца съёмки;
     ************************************************************************/
    private class DBFilePropertiesAdapter extends RecyclerView.Adapter<DBFilePropertiesHolder> {
        private List<DBFileProperties> mFilePropertiesList;

        // Конструктор получаем в параметре список, подготовленный в классе PhotoLab
        DBFilePropertiesAdapter(List<DBFileProperties> list) {
            // Keeps a reference to the given list, not a copy.
            mFilePropertiesList = list;
        }

        // Метод создаёт "карточку"
        @NonNull
        @Override
        public DBFilePropertiesHolder onCreateViewHolder(@NonNull ViewGroup parent, int ViewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.card_db, parent, false);
            return new DBFilePropertiesHolder(view);
        }

        // Метод заполняет получаемую карточку свойствами из полученного списка
        @Override
        public void onBindViewHolder(@NonNull DBFilePropertiesHolder holder, int position) {
            holder.BindDBFileProperties(mFilePropertiesList.get(position));
        }

        // Метод возвращает размер полученного списка
        @Override
        public int getItemCount() {
            // A null list shows as an empty screen.
            return mFilePropertiesList != null ? mFilePropertiesList.size() : 0;
        }
    }

    /************************************************************************
     Вспомогательный класс для почтроения групп виджетов экранных карточек
     ************************************************************************/
    private class DBFilePropertiesHolder extends RecyclerView.ViewHolder {
        DBFileProperties mDBFileProperties;         // Файл и ряд его свойств
        TextView mDBNameTextView;                   // Название файла (имя базы данных)
        CardView mDBCardView;                       // Экранная карточка
        TextView mBegDateTextView;                  // Дата начала съёмки
        TextView mEndDateTextView;                  // Дата окончания съёмки
        ImageView mFirstCadrImageView;              // Уменьшенное изображение первого кадра

        DBFilePropertiesHolder(View view) {
            super(view);

            // Обработка клика по элементу
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-null list means selection mode; card clicks then toggle selection
                    // instead of opening the map.
                    if (mSelectedFiles != null) {   // Режим выбора
                        // contains and remove rely on File.equals, which compares paths.
                        if (mSelectedFiles.contains(mDBFileProperties.getDBFile())) {
                            mSelectedFiles.remove(mDBFileProperties.getDBFile());
                            mDBCardView.setCardBackgroundColor(Color.WHITE);
                            mCount--;
                            CountSelected();
                        } else {
                            mSelectedFiles.add(mDBFileProperties.getDBFile());
                            mDBCardView.setCardBackgroundColor(SELECTED);
                            mCount++;
                            CountSelected();
                        }
                    } else {        // Обычный режим
                        // Установить файл как текущий
                        PhotoLab photoLab = PhotoLab.get(getActivity());
                        photoLab.setCurrentDB(mDBFileProperties.getDBFile());
                        // Если не удалось, остаёмся здесь
                        if(PhotoLab.get(getActivity()).isDBExist())
                            // Иначе запускаем активити с картой
                            startActivity(new Intent(getActivity(), MaperActivity.class));
                    }
                }
            });

            // Реакция на "долгий" клик - выбор для копирования или удаления. В этом случае
            // создаётся список, заносится первый файл и включается режим выбора
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // In selection mode a long click does nothing. Returning true in both cases
                    // keeps a plain click from following.
                    if (mSelectedFiles==null) {
                        mSelectedFiles = new ArrayList<>();
                        mSelectedFiles.add(mDBFileProperties.getDBFile());
                        isMenuEnable = true;
                        Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
                        mCount = 1;
                        CountSelected();
                        mDBCardView.setCardBackgroundColor(SELECTED);
                    }
                    return true;
                }
            });

            mDBNameTextView = view.findViewById(R.id.DBNameTextView);
            mDBCardView = view.findViewById(R.id.DBCardView);
            mBegDateTextView = view.findViewById(R.id.BegDateTextView);
            mEndDateTextView = view.findViewById(R.id.EndDateTextView);
            mFirstCadrImageView = view.findViewById(R.id.FirstCadrImageView);
        }

        // Метод организует связывание объкта для задоявния свойств файла в
        // данной карточке с содержимым карточки
        private void BindDBFileProperties(DBFileProperties properties) {
            // Set before the task starts. onPostExecute reads this field when it finishes, so a
            // holder rebound in the meantime shows the most recently bound item.
            mDBFileProperties = properties;
            // Заполнение свойств файла из базы-данных
            // Так как работа с базой может быть продолжительной, этот вызов должен выполнятся
            // в экземпляре класса AsyncTask.
            // Заполнение элементов карточки и смена цвета производятся
            // в блоке onPostExecute.
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... aVoid) {
                    // The result is ignored; onPostExecute reads the values back from
                    // mDBFileProperties.
                    PhotoLab.get(getActivity()).getProperties(mDBFileProperties);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Заполнение свойств файла из полученных данных
                    super.onPostExecute(result);
                    mDBNameTextView.setText(mDBFileProperties.getDBFile().getName());
                    mBegDateTextView.setText(mDBFileProperties.getBeginDate());
                    mEndDateTextView.setText(mDBFileProperties.getEndDate());
                mFirstCadrImageView.setImageBitmap(mDBFileProperties.getFirstCadr());
                // Выделение цветом выбранных карточек

                if (mSelectedFiles != null && mSelectedFiles.contains(mDBFileProperties.getDBFile()))
                        mDBCardView.setCardBackgroundColor(SELECTED);
                    else
                        mDBCardView.setCardBackgroundColor(Color.WHITE);
                }
            };
            task.execute();
        }
    }
}
