select s.id, u.f_username, s.f_pregas, s.f_preamount, s.f_operate_date
from t_sellinggas s join t_user u on u.f_userid = s.f_userid
where {condition}
order by {orderitem}
